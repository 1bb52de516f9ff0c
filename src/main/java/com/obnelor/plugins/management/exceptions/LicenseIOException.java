/*
 * LicenseException subtype with no fields of its own; its constructors accept a message, a cause,
 * or both and forward them unchanged.
 */
package com.obnelor.plugins.management.exceptions;

public class LicenseIOException extends LicenseException {

	private static final long serialVersionUID = -5206933976468905396L;

	public LicenseIOException(String message) {
		super(message);
	}

	public LicenseIOException(Throwable cause) {
		super(cause);
	}

	public LicenseIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
