/*
 * SessionCountException subtype built either from a message or from another exception, whose
 * message it reuses while keeping it as the cause.
 */
package com.obnelor.plugins.management.exceptions;

import org.openlegacy.core.exceptions.SessionCountException;

public class UserSessionCountExceededException extends SessionCountException {


	private static final long serialVersionUID = 1L;


	public UserSessionCountExceededException(String message) {
		super(message);
	}

	public UserSessionCountExceededException(Exception cause) {
		// A null cause fails here with NullPointerException before the parent is built.
		super(cause.getMessage(), cause);
	}
}
