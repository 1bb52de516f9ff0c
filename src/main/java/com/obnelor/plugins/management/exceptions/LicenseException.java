package com.obnelor.plugins.management.exceptions;

/**
 * Checked base of every license exception; it carries a message, a cause or both.
 */
public class LicenseException extends Exception {

	/**
	 * Fixed serial version, so serialized instances stay readable while the class fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 2086305563104546381L;

	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(Throwable cause) {
		super(cause);
	}

	public LicenseException(String message, Throwable cause) {
		super(message, cause);
	}
}
