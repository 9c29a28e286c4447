/*
 * Keeps pending items in a JSON array; instance holds a shared store.
 */
package app.store;

import org.json.JSONArray;

public class PendingStore{
	public static PendingStore instance;
	public JSONArray items;
	
	public PendingStore(){
		items = new JSONArray();
	}
}
