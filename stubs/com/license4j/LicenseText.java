/*
 * Stand-in for the licensing library's license text (the library is not served by Maven Central).
 * The text is read as "name=value" lines: the fields below by their property names (for example
 * licenseValidProductVersion=1.0, licenseExpireDate=2027-01-31) and the custom signed features by
 * their own names (for example sessions=10).
 */
package com.license4j;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class LicenseText {

	private final Properties values;

	public LicenseText(Properties values) {
		this.values = values;
	}

	public String getCustomSignedFeature(String name) {
		return values.getProperty(name);
	}

	public String getLicenseValidProductVersion() {
		return values.getProperty("licenseValidProductVersion");
	}

	public int getLicenseValidityPeriod() {
		return getNumber("licenseValidityPeriod");
	}

	public String getLicenseProductName() {
		return values.getProperty("licenseProductName");
	}

	public String getLicenseValidProductEdition() {
		return values.getProperty("licenseValidProductEdition");
	}

	/**
	 * The date is written as yyyy-MM-dd; null when it is absent or cannot be read.
	 */
	public Date getLicenseExpireDate() {
		final String date = values.getProperty("licenseExpireDate");
		try {
			return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public String getLicenseHardwareID() {
		return values.getProperty("licenseHardwareID");
	}

	public String getLicenseValidProductID() {
		return values.getProperty("licenseValidProductID");
	}

	public int getLicenseQuantity() {
		return getNumber("licenseQuantity");
	}

	public String getUserCity() {
		return values.getProperty("userCity");
	}

	public String getUserCompany() {
		return values.getProperty("userCompany");
	}

	public String getUserCountry() {
		return values.getProperty("userCountry");
	}

	public String getUserEMail() {
		return values.getProperty("userEMail");
	}

	public String getUserFax() {
		return values.getProperty("userFax");
	}

	public String getUserFullName() {
		return values.getProperty("userFullName");
	}

	public String getUserRegisteredTo() {
		return values.getProperty("userRegisteredTo");
	}

	public String getUserStreet() {
		return values.getProperty("userStreet");
	}

	public String getUserTelephone() {
		return values.getProperty("userTelephone");
	}

	public String getUserZipCode() {
		return values.getProperty("userZipCode");
	}

	/**
	 * 0 when the value is absent or not a whole number.
	 */
	private int getNumber(String name) {
		try {
			return Integer.parseInt(values.getProperty(name, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
