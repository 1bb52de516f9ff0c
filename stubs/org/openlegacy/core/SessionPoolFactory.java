/*
 * Stand-in for the host platform's SDK (not served by Maven Central): a factory that pools
 * sessions.
 */
package org.openlegacy.core;

public interface SessionPoolFactory {

	int getMaxConnections();
}
