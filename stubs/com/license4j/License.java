/*
 * Stand-in for the licensing library's license (the library is not served by Maven Central): the
 * parsed license text and the status its verification gave.
 */
package com.license4j;

public class License {

	private final LicenseText licenseText;
	private final ValidationStatus validationStatus;

	public License(LicenseText licenseText, ValidationStatus validationStatus) {
		this.licenseText = licenseText;
		this.validationStatus = validationStatus;
	}

	public LicenseText getLicenseText() {
		return licenseText;
	}

	public ValidationStatus getValidationStatus() {
		return validationStatus;
	}
}
