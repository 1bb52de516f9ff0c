/*
 * LicenseException subtype taking only a message; the session listener catches it separately and
 * treats that limit as zero.
 */
package com.obnelor.plugins.management.exceptions;

public class LicenseRequiredFeatureIsNotActivatedException extends LicenseException {
	
	private static final long serialVersionUID = 9106291696630558483L;

	public LicenseRequiredFeatureIsNotActivatedException(String message) {
		super(message);
	}
}
