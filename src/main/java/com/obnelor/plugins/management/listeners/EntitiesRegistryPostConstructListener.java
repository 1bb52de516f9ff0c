/*
 * After construction, walks every entities registry and empties its entity definitions when the
 * license limits are not met. For each registry, entitiesCountCheck first compares the registered
 * definitions with the licensed maximum, then LicenseService.checkExpiresDate runs. A
 * LicenseFeatureIsNotActivatedException leaves the registry untouched, while any other
 * LicenseException reaching this loop clears it; since entitiesCountCheck swallows its own errors,
 * in practice that means one from the expiry check.
 */
package com.obnelor.plugins.management.listeners;

import com.obnelor.plugins.management.exceptions.LicenseException;
import com.obnelor.plugins.management.exceptions.LicenseFeatureIsNotActivatedException;
import com.obnelor.plugins.management.services.LicenseService;

import java.text.MessageFormat;

import javax.annotation.PostConstruct;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.openlegacy.core.EntitiesRegistry;
import org.openlegacy.core.EntitiesRegistryManager;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
@Slf4j
public class EntitiesRegistryPostConstructListener {

	private final LicenseService licenseService;
	private final EntitiesRegistryManager entitiesRegistryManager;

	@PostConstruct
	public void init() {
		entitiesRegistryManager.getAllEntitiesRegistries().forEach(entitiesRegistry -> {
			try {
				entitiesCountCheck(entitiesRegistry);
				licenseService.checkExpiresDate();
			} catch (LicenseFeatureIsNotActivatedException e) {
				//do nothing
			} catch (LicenseException e) {
				entitiesRegistry.getEntitiesDefinitions().clear();
			}
		});
	}

	/**
	 * Nothing thrown here leaves the method: every exception is logged and the finally block
	 * decides whether to clear. entitiesCount doubles as the pass flag, so a licensed count of
	 * zero, a failed lookup, or an exceeded limit all empty the registry. For example, 12
	 * registered against a licensed 10 builds the message, zeroes the count, and the definitions
	 * are cleared.
	 */
	private void entitiesCountCheck(EntitiesRegistry<?, ?, ?> entitiesRegistry) {
		int entitiesCountRegistered = entitiesRegistry.getEntitiesDefinitions().size();
		int entitiesCount = 0;
		boolean checkDisabled = false;
		try {
			try {
				entitiesCount = licenseService.getEntitiesCount();
			} catch (LicenseFeatureIsNotActivatedException e) {
				//license check that this feature is allowed is passed
				checkDisabled = true;
			}
			if (!checkDisabled && entitiesCountRegistered > entitiesCount) {
				String errorMessage = MessageFormat.format("Restriction of entities count. Cannot load more than {0} entities.",
						entitiesCount);
				entitiesCount = 0;
				throw licenseService.makeLicenseException(new LicenseException(errorMessage));
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally {
			if (!checkDisabled && entitiesCount == 0) {
				//remove all entities due to exceed of license
				entitiesRegistry.getEntitiesDefinitions().clear();
			}
		}
	}


}
