/*
 * Holds one bug report's screenshot, text fields, metadata, messages and log buffer, with a lazily
 * created shared instance returned by getInstance.
 */
package app.report;

import android.graphics.Bitmap;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import app.log.SeverityLabeler;
import app.store.PendingStore;

public class BugReport{
	
	public Bitmap screenshot;
	public Date createdAt = new Date();
	public String title, description, email, comment = "", apiUrl = "https://api.reporting.example";
	public JSONObject metadata;
	public String privacyPolicyUrl = "https://www.reporting.example/privacy-policy";
	public List<ReportMessage> messages = new LinkedList<ReportMessage>();
	
	public static BugReport instance;
	public PendingStore pendingStore;
	public LogBuffer logBuffer;
	public SeverityLabeler severityLabeler = new SeverityLabeler();
	
	public static BugReport getInstance(){
		if(instance == null){
			instance = new BugReport();
		}
		return instance;
	}
	
	public BugReport(){
		// Creates the shared pending store only if it is absent, so every report built here reuses
		// one store.
		if(PendingStore.instance == null){
			PendingStore.instance = new PendingStore();
		}
		this.pendingStore = PendingStore.instance;
		this.metadata = new JSONObject();
		// Allocates thirty log slots now; 1000 is passed as the expand limit.
		this.logBuffer = new LogBuffer(30,1000);
	}
}
