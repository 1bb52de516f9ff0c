/*
 * Stand-in for the host platform's SDK (not served by Maven Central): a service and its methods.
 */
package org.openlegacy.core.services.definitions;

import java.util.List;

public interface ServiceDefinition {

	List<?> getMethods();
}
