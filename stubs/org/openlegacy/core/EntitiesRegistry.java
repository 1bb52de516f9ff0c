/*
 * Stand-in for the host platform's SDK (not served by Maven Central): a registry of entity
 * definitions.
 */
package org.openlegacy.core;

import java.util.Collection;

public interface EntitiesRegistry<E, D, F> {

	/**
	 * The registered definitions; the collection is the registry's own, so clearing it empties the
	 * registry.
	 */
	Collection<D> getEntitiesDefinitions();
}
