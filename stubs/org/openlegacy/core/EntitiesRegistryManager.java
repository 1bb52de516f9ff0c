/*
 * Stand-in for the host platform's SDK (not served by Maven Central): holds every entities
 * registry of the service.
 */
package org.openlegacy.core;

import java.util.Collection;

public interface EntitiesRegistryManager {

	Collection<EntitiesRegistry<?, ?, ?>> getAllEntitiesRegistries();
}
