/*
 * Holds log entries in an array whose length is initialBufferSize; slots start null.
 */
package app.report;

public class LogBuffer {
	public LogEntry[] entries;
	
	public LogBuffer(int initialBufferSize, int expandLimit){
		entries = new LogEntry[initialBufferSize];
	}
}
