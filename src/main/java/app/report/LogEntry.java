package app.report;

public class LogEntry {
	// Class used in the logbuffer
}
