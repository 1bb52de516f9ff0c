/*
 * Stand-in for the host platform's SDK (not served by Maven Central): a factory of backend
 * sessions.
 */
package org.openlegacy.core;

public interface SessionFactory<S, P> {
}
