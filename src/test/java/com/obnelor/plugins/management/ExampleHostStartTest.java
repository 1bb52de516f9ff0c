package com.obnelor.plugins.management;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the example host in its own JVM, since the plug-in ends the JVM that refuses its license.
 */
class ExampleHostStartTest {

	@Test
	void startEndsWithTheRefusalBanner(@TempDir Path folder) throws IOException, InterruptedException {
		// Any content is refused, since the stub parser never reports a license valid.
		Files.writeString(folder.resolve("openlegacy.management.license"), "sessions=10\n");
		// The location is given without its trailing slash.
		final String location = "--ol.license.location=file:" + folder.toAbsolutePath();
		// Runs the same java binary and class path as the test, with stderr merged into host.log.
		final Process host = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "example.host.ExampleHostApplication", location)
				.redirectErrorStream(true).redirectOutput(folder.resolve("host.log").toFile()).start();
		final boolean ended = host.waitFor(60, TimeUnit.SECONDS);
		// Ends a host that is still running after the 60-second wait.
		host.destroyForcibly();

		assertThat(ended).isTrue();
		assertThat(Files.readString(folder.resolve("host.log"))).contains("******** License is not valid: ");
	}
}
