/*
 * LicenseException subtype built from a message only; the listeners catch it and then apply no
 * limit.
 */
package com.obnelor.plugins.management.exceptions;

public class LicenseFeatureIsNotActivatedException extends LicenseException {

	private static final long serialVersionUID = 4094397649967021965L;

	public LicenseFeatureIsNotActivatedException(String message) {
		super(message);
	}

}
