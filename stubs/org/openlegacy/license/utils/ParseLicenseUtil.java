/*
 * Stand-in for the host platform's license parser (the platform's SDK is not served by Maven
 * Central). It reads the license text, but it holds no verification key, so no license it reads is
 * ever reported valid: the status it gives is LICENSE_INVALID.
 */
package org.openlegacy.license.utils;

import com.license4j.License;
import com.license4j.LicenseText;
import com.license4j.ValidationStatus;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.Properties;

public final class ParseLicenseUtil {

	private ParseLicenseUtil() {
	}

	/**
	 * Text that cannot be read at all gives a license with no values.
	 */
	public static License getLicenseFromContent(String content) {
		final Properties values = new Properties();
		try {
			values.load(new StringReader(content));
		} catch (IOException | IllegalArgumentException e) {
			values.clear();
		}
		return new License(new LicenseText(values), ValidationStatus.LICENSE_INVALID);
	}

	public static Date getExpiresDate(License license) {
		return license.getLicenseText().getLicenseExpireDate();
	}
}
