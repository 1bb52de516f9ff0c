/*
 * Stand-in for the host platform's SDK (not served by Maven Central): the platform's common
 * settings; the plug-in only holds on to it.
 */
package org.openlegacy.impl.properties;

public class OLCommonProperties {
}
