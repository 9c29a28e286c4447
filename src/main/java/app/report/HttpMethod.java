/*
 * Lists the five HTTP request methods as constants.
 */
package app.report;

public enum HttpMethod {
	GET,POST,PUT,DELETE,PATCH;
}
