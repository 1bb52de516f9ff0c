package com.obnelor.plugins.management;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assertions.assertAll;

import com.obnelor.plugins.management.exceptions.LicenseException;
import com.obnelor.plugins.management.exceptions.LicenseIOException;
import com.obnelor.plugins.management.listeners.EntitiesRegistryPostConstructListener;
import com.obnelor.plugins.management.listeners.SessionCountListener;
import com.obnelor.plugins.management.properties.LicenseProperties;
import com.obnelor.plugins.management.services.LicenseService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openlegacy.core.EntitiesRegistry;
import org.openlegacy.core.exceptions.SessionInitException;
import org.openlegacy.impl.properties.OLCommonProperties;

/**
 * The jobs the host calls while it runs, each through a LicenseService built as the plug-in builds
 * it, reading its license from a temporary folder; init() is not called, since it ends the JVM.
 */
class LicenseJobsTest {

	/**
	 * The prefix shared by every refusal; the reason follows it.
	 */
	private static final String NOT_VALID = "License is not valid: ";

	@TempDir
	Path folder;

	/**
	 * A null fileContent leaves the folder without a license file; a null key leaves the inline
	 * text unset.
	 */
	private LicenseService licenseService(String key, String fileContent) throws IOException {
		if (fileContent != null) {
			Files.writeString(folder.resolve("openlegacy.management.license"), fileContent);
		}
		final LicenseProperties properties = new LicenseProperties();
		properties.setKey(key);
		// Path.toUri gives a file: URI ending in a slash, since the folder exists, unlike the host
		// test's location.
		properties.setLocation(folder.toUri().toString());
		return new LicenseService(properties, new OLCommonProperties(), null, null, null, null);
	}

	@Test
	void licenseServiceJobsRefuseAnInvalidLicenseWithTheReason() throws IOException {
		// The stub parser reports every license invalid, so each job must fail with the reason
		// whatever the counts say.
		final LicenseService service = licenseService(null, "sessions=10\nentitiesCount=5\n");
		assertAll(
				() -> assertThatThrownBy(service::getSessionsCount).hasMessageContaining(NOT_VALID),
				() -> assertThatThrownBy(service::getSessionsPoolCount).hasMessageContaining(NOT_VALID),
				() -> assertThatThrownBy(service::getEntitiesCount).hasMessageContaining(NOT_VALID),
				() -> assertThatThrownBy(service::checkExpiresDate).hasMessageContaining(NOT_VALID),
				() -> assertThatThrownBy(service::getAboutLicenseInfo).isInstanceOf(LicenseException.class)
						.hasMessageContaining(NOT_VALID));
	}

	@Test
	void sessionCountListenerRefusesANewSession() throws IOException {
		final SessionCountListener listener = new SessionCountListener(licenseService(null, "sessions=10\n"));
		assertThatThrownBy(() -> listener.newSession(null)).isInstanceOf(SessionInitException.class)
				.hasMessageContaining(NOT_VALID);
	}

	@Test
	void entitiesRegistryListenerEmptiesEveryRegistry() throws IOException {
		// A mutable copy, because the listener clears the registry's own collection, which a bare
		// Arrays.asList list rejects.
		final List<String> definitions = new ArrayList<>(Arrays.asList("Customer", "Account"));
		final EntitiesRegistry<Object, String, Object> registry = () -> definitions;
		new EntitiesRegistryPostConstructListener(licenseService(null, "entitiesCount=5\n"),
				() -> Collections.singletonList(registry)).init();
		assertThat(definitions).isEmpty();
	}

	@Test
	void licenseSourceErrors() throws IOException {
		// No license file and no inline key.
		final LicenseService missing = licenseService(null, null);
		assertThatThrownBy(missing::getSessionsCount).isInstanceOf(LicenseIOException.class)
				.hasMessage("Can not read License file");

		// An empty key does not win over the file: the error that is expected names the empty file
		// content.
		final LicenseService empty = licenseService("", "");
		assertThatThrownBy(empty::getSessionsCount).isInstanceOf(LicenseIOException.class)
				.hasMessage("License file content is empty");

		// The inline key wins over the (empty) file.
		final LicenseService inline = licenseService("sessions=10", "");
		assertThatThrownBy(inline::getSessionsCount).hasMessageStartingWith(NOT_VALID);
	}
}
