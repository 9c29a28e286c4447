/*
 * Maps severity codes case-insensitively: e to ERROR, w to WARNING, anything else to INFO.
 */
package app.log;

public class SeverityLabeler{
	public SeverityLabeler(){}

	public final String labelFor(String severity){
		if(severity.toLowerCase().equals("e")){
			return "ERROR";
		} else if(severity.toLowerCase().equals("w")){
			return "WARNING";
		} else{
			return "INFO";
		}
	}
}
