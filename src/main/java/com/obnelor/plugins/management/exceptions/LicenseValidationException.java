/*
 * LicenseException subtype with no added state; its three constructors forward a message, a cause,
 * or both to the parent.
 */
package com.obnelor.plugins.management.exceptions;

public class LicenseValidationException extends LicenseException {
	private static final long serialVersionUID = -4912956275690027990L;

	public LicenseValidationException(String message, Throwable cause) {
		super(message, cause);
	}

	public LicenseValidationException(String message) {
		super(message);
	}

	public LicenseValidationException(Throwable cause) {
		super(cause);
	}

}
