/*
 * Stand-in for the licensing library's validation status (the library is not served by Maven
 * Central). Only LICENSE_VALID is named by the plug-in; the stand-in never reports it.
 */
package com.license4j;

public enum ValidationStatus {
	LICENSE_VALID,
	LICENSE_INVALID
}
