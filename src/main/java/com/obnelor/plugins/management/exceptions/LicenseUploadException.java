/*
 * LicenseException subtype that always needs a cause, optionally with a message; there is no
 * message-only constructor.
 */
package com.obnelor.plugins.management.exceptions;

public class LicenseUploadException extends LicenseException {

	private static final long serialVersionUID = 2573010533346890631L;

	public LicenseUploadException(String message, Throwable cause) {
		super(message, cause);
	}

	public LicenseUploadException(Throwable cause) {
		super(cause);
	}
}
