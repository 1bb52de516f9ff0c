/*
 * Checked exception with no state of its own; each of its four constructors forwards an optional
 * message and an optional cause to Exception.
 */
package com.obnelor.plugins.management.exceptions;

public class AppsServerManagerMethodException extends Exception {

	private static final long serialVersionUID = -4021667431217110685L;

	public AppsServerManagerMethodException() {
		super();
	}

	public AppsServerManagerMethodException(String msg, Throwable t) {
		super(msg, t);
	}

	public AppsServerManagerMethodException(String msg) {
		super(msg);
	}

	public AppsServerManagerMethodException(Throwable t) {
		super(t);
	}

}
