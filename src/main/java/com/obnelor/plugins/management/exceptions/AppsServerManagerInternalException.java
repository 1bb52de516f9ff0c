/*
 * Checked exception with no state of its own; its four constructors pass a message, a cause, both
 * or neither straight to Exception.
 */
package com.obnelor.plugins.management.exceptions;

public class AppsServerManagerInternalException extends Exception {

	private static final long serialVersionUID = -4021667431217110685L;

	public AppsServerManagerInternalException() {
		super();
	}

	public AppsServerManagerInternalException(String message, Throwable cause) {
		super(message, cause);
	}

	public AppsServerManagerInternalException(String message) {
		super(message);
	}

	public AppsServerManagerInternalException(Throwable cause) {
		super(cause);
	}

}
