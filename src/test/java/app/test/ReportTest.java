/*
 * Checks the shared reporting objects. BugReport hands out one instance, and every BugReport, even
 * one built with new, sees the same pending queue. The test also fixes how its severity labeler
 * names level codes.
 */
package app.test;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.log.SeverityLabeler;
import app.report.BugReport;
import app.store.PendingStore;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void getInstanceSharesOneReportAndOnePendingQueue() {
        // Clearing both static instances first makes getInstance build fresh objects, so state
        // left by other tests cannot decide the outcome.
        BugReport.instance = null;
        PendingStore.instance = null;
        BugReport report = BugReport.getInstance();
        assertSame(report, BugReport.getInstance());
        report.pendingStore.items.put("queued");
        BugReport another = new BugReport();
        assertSame(report.pendingStore, another.pendingStore);
        assertEquals("queued", another.pendingStore.items.optString(0));
    }

    @Test
    public void severityLabelerLabelsErrorsWarningsAndTheRestAsInfo() {
        SeverityLabeler labeler = BugReport.getInstance().severityLabeler;
        assertEquals("ERROR", labeler.labelFor("e"));
        assertEquals("ERROR", labeler.labelFor("E"));
        assertEquals("WARNING", labeler.labelFor("w"));
        assertEquals("WARNING", labeler.labelFor("W"));
        assertEquals("INFO", labeler.labelFor("i"));
        // A two-letter code falls to INFO even though it starts with e. The labeler therefore
        // matches the whole code, in either case, rather than its first letter.
        assertEquals("INFO", labeler.labelFor("ew"));
    }
}
