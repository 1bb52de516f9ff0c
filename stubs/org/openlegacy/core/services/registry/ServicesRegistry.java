/*
 * Stand-in for the host platform's SDK (not served by Maven Central): the services of the project.
 */
package org.openlegacy.core.services.registry;

import java.util.Collection;

import org.openlegacy.core.services.definitions.ServiceDefinition;

public interface ServicesRegistry {

	Collection<ServiceDefinition> getServices();
}
