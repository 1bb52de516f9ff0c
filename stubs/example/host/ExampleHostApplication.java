/*
 * Example host: a plain stand-in for the platform service that loads the plug-in. It supplies the
 * beans the plug-in takes from its host and starts the application; the plug-in comes in through
 * its META-INF/spring.factories alone.
 */
package example.host;

import io.vertx.core.Vertx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.openlegacy.core.EntitiesRegistry;
import org.openlegacy.core.EntitiesRegistryManager;
import org.openlegacy.impl.properties.OLCommonProperties;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class ExampleHostApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExampleHostApplication.class, args);
	}

	@Bean(destroyMethod = "close")
	public Vertx vertx() {
		return Vertx.vertx();
	}

	@Bean
	public OLCommonProperties olCommonProperties() {
		return new OLCommonProperties();
	}

	/**
	 * One registry holding a few entity definitions.
	 */
	@Bean
	public EntitiesRegistryManager entitiesRegistryManager() {
		final List<String> definitions = new ArrayList<>(Arrays.asList("Customer", "Account", "Order"));
		final EntitiesRegistry<Object, String, Object> registry = () -> definitions;
		return () -> Collections.singletonList(registry);
	}
}
