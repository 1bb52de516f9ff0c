/*
 * Stand-in for the host platform's SDK (not served by Maven Central): a kind of backend connector,
 * known by its name.
 */
package org.openlegacy.core.designtime;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class BackendSolution {

	private final String name;

	private BackendSolution(String name) {
		this.name = name;
	}

	public static BackendSolution getValueOf(String name) {
		return new BackendSolution(name.trim());
	}

	public String getDisplayName() {
		return name;
	}
}
