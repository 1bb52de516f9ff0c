/*
 * Stand-in for the host platform's SDK (not served by Maven Central): a factory of RPC connections.
 */
package org.openlegacy.core.rpc;

import org.openlegacy.core.designtime.BackendSolution;

public interface RpcConnectionFactory {

	BackendSolution getBackendSolution();
}
