/*
 * Stand-in for the host platform's SDK (not served by Maven Central): a factory of terminal
 * connections.
 */
package org.openlegacy.core.terminal;

import org.openlegacy.core.designtime.BackendSolution;

public interface TerminalConnectionFactory {

	BackendSolution getBackendSolution();
}
