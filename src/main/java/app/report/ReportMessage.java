package app.report;

/**
 * One message attached to a BugReport.
 */
public class ReportMessage {
}
