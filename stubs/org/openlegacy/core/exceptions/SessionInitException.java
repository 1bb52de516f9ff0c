/*
 * Stand-in for the host platform's SDK (not served by Maven Central): a session that could not
 * start.
 */
package org.openlegacy.core.exceptions;

public class SessionInitException extends Exception {

	private static final long serialVersionUID = 1L;

	public SessionInitException(Throwable cause) {
		super(cause);
	}
}
