/*
 * Stand-in for the host platform's SDK (not served by Maven Central): a service instance as it
 * registers with the activation service.
 */
package org.openlegacy.core.ms;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class MSInstance {

	private final String address;
	private final String serviceName;
	private final int servicesNumber;
}
