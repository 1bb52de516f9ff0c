/*
 * Stand-in for the host platform's SDK (not served by Maven Central): a session limit that was
 * reached.
 */
package org.openlegacy.core.exceptions;

public class SessionCountException extends Exception {

	private static final long serialVersionUID = 1L;

	public SessionCountException(String message) {
		super(message);
	}

	public SessionCountException(String message, Throwable cause) {
		super(message, cause);
	}
}
