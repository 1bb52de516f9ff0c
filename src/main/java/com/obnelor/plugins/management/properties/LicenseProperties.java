package com.obnelor.plugins.management.properties;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * License settings under "ol.license": the inline license text, or the resource location of the
 * folder that holds the license file.
 */
@Getter
@Setter
@ConfigurationProperties(prefix = "ol.license")
public class LicenseProperties {

	/**
	 * Inline license text; when set it wins over the license file.
	 */
	private String key;

	/**
	 * Spring resource location of the folder that holds the license file.
	 */
	private String location = "classpath:";
}
