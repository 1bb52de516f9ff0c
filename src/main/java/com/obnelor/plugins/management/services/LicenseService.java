/*
 * Validates a signed license against the running application and registers this instance with a
 * remote activation service. The license string comes from the configured key or, when that is
 * empty, from a file under the configured location. getValidLicense parses it and, unless
 * verifications are skipped, runs each check in turn; it collects the failures in checkExceptions
 * and throws them as one joined LicenseException, and it passes over any feature the license does
 * not set. init runs this at startup and exits the application on failure, then blocks on a TLS
 * event-bus frame exchange with one of the license's activation services. LicenseUtil reads the
 * signed features, and ServerUnitsUtil counts CPU cores.
 */
package com.obnelor.plugins.management.services;

import com.license4j.License;
import com.license4j.LicenseText;
import com.obnelor.plugins.management.exceptions.LicenseException;
import com.obnelor.plugins.management.exceptions.LicenseFeatureIsNotActivatedException;
import com.obnelor.plugins.management.exceptions.LicenseIOException;
import com.obnelor.plugins.management.exceptions.LicenseRequiredFeatureIsNotActivatedException;
import com.obnelor.plugins.management.exceptions.LicenseValidationException;
import com.obnelor.plugins.management.properties.LicenseProperties;

import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.JsonObject;
import io.vertx.core.net.JksOptions;
import io.vertx.core.net.NetClient;
import io.vertx.core.net.NetClientOptions;
import io.vertx.core.net.NetSocket;
import io.vertx.core.net.SocketAddress;
import io.vertx.ext.eventbus.bridge.tcp.impl.protocol.FrameHelper;
import io.vertx.ext.eventbus.bridge.tcp.impl.protocol.FrameParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.openlegacy.core.EntitiesRegistry;
import org.openlegacy.core.SessionPoolFactory;
import org.openlegacy.core.designtime.BackendSolution;
import org.openlegacy.core.ms.MSInstance;
import org.openlegacy.core.rpc.RpcConnectionFactory;
import org.openlegacy.core.services.definitions.ServiceDefinition;
import org.openlegacy.core.services.registry.ServicesRegistry;
import org.openlegacy.core.terminal.TerminalConnectionFactory;
import org.openlegacy.impl.properties.OLCommonProperties;
import org.openlegacy.license.utils.ParseLicenseUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;
import reactor.core.publisher.MonoSink;

@Component
public class LicenseService implements ApplicationContextAware {

	private static final Logger log = LoggerFactory.getLogger(LicenseService.class);
	private static final String LICENSE_FILE = "openlegacy.management.license";
	private static final String USER_FOLDER = System.getProperty("user.home") + "/.openlegacy";
	private static final String INSTALLATION = "/.installation";
	private static final String TOMCAT_INSTALLATION_PATH = USER_FOLDER + "/server";
	private static final String IDE_INSTALLATION_PATH = USER_FOLDER + "/ide";
	private static final String ERROR_READ_MSG = "Cannot read feature value from license.";
	/**
	 * Filled during class initialisation. At that point the field is still null, so
	 * getRpcHostPropertyTemplates builds the list, stores it and returns it, and the initializer
	 * then assigns that same list.
	 */
	private static List<String> rpcHostPropertyTemplates = getRpcHostPropertyTemplates();
	/**
	 * Built in the constructor with a back-reference to this service, so every feature-read
	 * failure it raises is logged through makeLicenseException when it is created.
	 */
	private final LicenseUtil licenseUtil;
	private final LicenseProperties licenseProperties;
	private final OLCommonProperties olCommonProperties;
	private final Vertx vertx;
	private final ServicesRegistry servicesRegistry;
	private ApplicationContext applicationContext;
	/**
	 * Cleared and refilled by each full verification pass in getValidLicense. A pass with
	 * skipVerifications does not clear it, so failures kept from the last full pass still make
	 * that load throw.
	 */
	private List<Exception> checkExceptions = new ArrayList<>();
	/**
	 * Sent as previous-instance-id on each registration. Starts empty and becomes the local socket
	 * address once an activation connection closes.
	 */
	private String instanceId = "";
	/**
	 * Backend solutions reported by the injected connection factories, compared by
	 * checkConnectorPermission against the license's connectors feature.
	 */
	private List<BackendSolution> connectorsFromSDK = new ArrayList<>();

	public LicenseService(LicenseProperties licenseProperties, OLCommonProperties olCommonProperties, Vertx vertx,
						  @Autowired(required = false) List<RpcConnectionFactory> rpcConnectionFactories,
						  @Autowired(required = false) List<TerminalConnectionFactory> terminalConnectionFactories,
						  @Autowired(required = false) ServicesRegistry servicesRegistry) {

		// Both factory lists are optional beans and may be null. Factories whose backend solution
		// is null are skipped, so they never take part in the connector check.
		if (!CollectionUtils.isEmpty(rpcConnectionFactories)) {
			rpcConnectionFactories.stream().filter(connection -> connection.getBackendSolution() != null)
					.forEach(connection -> connectorsFromSDK.add(connection.getBackendSolution()));
		}
		if (!CollectionUtils.isEmpty(terminalConnectionFactories)) {
			terminalConnectionFactories.stream().filter(connection -> connection.getBackendSolution() != null)
					.forEach(connection -> connectorsFromSDK.add(connection.getBackendSolution()));
		}

		this.licenseProperties = licenseProperties;
		this.olCommonProperties = olCommonProperties;
		this.vertx = vertx;
		this.licenseUtil = new LicenseUtil(this);
		this.servicesRegistry = servicesRegistry;
	}

	private static List<String> getRpcHostPropertyTemplates() {
		// Returns the cached list when it is already filled, so later calls never rebuild it.
		if (rpcHostPropertyTemplates != null && !rpcHostPropertyTemplates.isEmpty()) {
			return rpcHostPropertyTemplates;
		}

		rpcHostPropertyTemplates = new ArrayList<>();
		// Templates are tried in this order by getHostNameFromProperties, and the first one with a
		// value wins. %s is filled with the registry's project key, for example
		// ol.jt400.project.orders.host.
		rpcHostPropertyTemplates.add("ol.database.project.%s.url");
		rpcHostPropertyTemplates.add("ol.cics.project.%s.base-url");
		rpcHostPropertyTemplates.add("ol.sap.project.%s.hostname");
		rpcHostPropertyTemplates.add("ol.url.project.%s.base-url");
		rpcHostPropertyTemplates.add("ol.jt400.project.%s.host");
		rpcHostPropertyTemplates.add("ol.rest.project.%s.host");
		rpcHostPropertyTemplates.add("ol.jolt.project.%s.app-address");

		return rpcHostPropertyTemplates;
	}

	// returns the first line mentioning the management plugin, or the default value if nothing is found
	private static String matchLine(File sourceFile, String defaultValue) {
		// Reads the whole file with the platform charset. With (?m), ^ and $ match at each line,
		// so group() gives the full line containing management-plugin-. A read failure is logged
		// and the default is returned.
		try (final FileInputStream inputStream = new FileInputStream(sourceFile)) {
			final String content = IOUtils.toString(inputStream, Charset.defaultCharset());
			final Matcher matcher = Pattern.compile("(?m)^.*(management-plugin-).*$").matcher(content);
			if (matcher.find()) {
				return matcher.group();
			}
		} catch (IOException e) {
			log.error(e.getMessage());
		}
		return defaultValue;
	}

	@PostConstruct
	public void init() {
		// Runs a full verification, then activation. A not-activated exception means the license
		// has no activation-access-key or activation-services, so activation is skipped without
		// error.
		try {
			final License license = getLicense();
			checkActivationService(license);
		} catch (LicenseFeatureIsNotActivatedException ignored) {
		} catch (LicenseException e) {
			// Wraps the message in a plain LicenseException so makeLicenseException takes its
			// error branch and terminates the application, whatever subtype was caught.
			makeLicenseException(new LicenseException(e.getMessage()), true);
		}
	}

	private License getLicense() throws LicenseException {
		// Full verification: this resets checkExceptions and runs every check again, including
		// network-interface lookups and the CPU-count command.
		return getLicense(false);
	}

	private License getLicense(boolean skipVerifications) throws LicenseException {
		try {
			// A non-empty configured key takes precedence, and the file is read only when it is
			// empty.
			String licenseString = licenseProperties.getKey();
			if (StringUtils.isEmpty(licenseString)) {
				// Normalises the location so the file name can be appended. For example,
				// file:/opt/ol becomes file:/opt/ol/ and then
				// file:/opt/ol/openlegacy.management.license. This changes the shared
				// LicenseProperties object itself.
				if (!licenseProperties.getLocation().endsWith("/")) {
					licenseProperties.setLocation(licenseProperties.getLocation().concat("/"));
				}

				log.debug("License is empty. Checking license file location: {}", licenseProperties.getLocation());
				final Resource licenseResource = new DefaultResourceLoader().getResource(licenseProperties.getLocation()
						+ LICENSE_FILE);
				if (licenseResource == null) {
					throw makeLicenseException(new LicenseIOException("Can not read License file"));
				}
				// getInputStream throws IOException when the resource does not exist. That is
				// caught below and reported as an unreadable file.
				licenseString = IOUtils.toString(licenseResource.getInputStream(), Charset.defaultCharset());
				if (StringUtils.isEmpty(licenseString)) {
					throw makeLicenseException(new LicenseIOException("License file content is empty"));
				}
			}

			return getValidLicense(licenseString, skipVerifications);
		} catch (IOException e) {
			throw makeLicenseException(new LicenseIOException("Can not read License file", e));
		}
	}

	private License getValidLicense(String licenseString, boolean skipVerifications) throws LicenseException {
		final License license = ParseLicenseUtil.getLicenseFromContent(licenseString);
		// Only LICENSE_VALID goes on to the checks. Every other validation status throws, with the
		// status name in the message.
		switch (license.getValidationStatus()) {
			case LICENSE_VALID:
				if (!skipVerifications) {
					// Each check sits in its own try block, so one failure does not stop the later
					// checks, and the user sees every problem at once. Version and validity-period
					// failures are always collected, while the other checks treat a missing
					// feature as not applicable.
					checkExceptions.clear();

					try {
						checkLicenseVersion(license);
					} catch (LicenseException e) {
						checkExceptions.add(e);
					}
					try {
						checkServerPermission(license);
					} catch (LicenseFeatureIsNotActivatedException ignored) {
					} catch (LicenseException | SocketException e) {
						checkExceptions.add(e);
					}

					try {
						checkHostPermission(license);
					} catch (LicenseFeatureIsNotActivatedException ignored) {
					} catch (LicenseException e) {
						checkExceptions.add(e);
					}
					try {
						checkConnectorPermission(license);
					} catch (LicenseFeatureIsNotActivatedException ignored) {
					} catch (LicenseException e) {
						checkExceptions.add(e);
					}

					try {
						checkValidityPeriod(license);
					} catch (LicenseException e) {
						checkExceptions.add(e);
					}
					try {
						checkDaysToExpiration(license);
					} catch (LicenseFeatureIsNotActivatedException ignored) {
					} catch (LicenseException e) {
						checkExceptions.add(e);
					}
					try {
						checkServerUnits(license);
					} catch (LicenseFeatureIsNotActivatedException ignored) {
					} catch (LicenseException e) {
						checkExceptions.add(e);
					}
					try {
						checkSessionsPoolCount(license);
					} catch (LicenseFeatureIsNotActivatedException ignored) {
					} catch (LicenseException e) {
						checkExceptions.add(e);
					}
					try {
						checkApisCount(license);
					} catch (LicenseFeatureIsNotActivatedException ignored) {
					} catch (LicenseException e) {
						checkExceptions.add(e);
					}
				}

				// Messages are joined with ";" and a newline. For example, a version failure and a
				// server failure yield "Version number ...;\nLicense is not permitted for this
				// server.".
				if (!checkExceptions.isEmpty()) {
					final StringBuilder sb = new StringBuilder();
					for (final Exception exception : checkExceptions) {

						if (sb.length() > 0) {
							sb.append(";").append("\n");
						}
						sb.append(exception.getMessage());
					}
					throw new LicenseException(sb.toString());
				}

				return license;
			default:
				throw makeLicenseException(new LicenseValidationException("License is not valid: "
						+ license.getValidationStatus().toString()));
		}
	}

	/**
	 * Returns the exception so callers can write throw makeLicenseException(...), logging and
	 * throwing in one step.
	 */
	public LicenseException makeLicenseException(LicenseException e) {
		return makeLicenseException(e, false);
	}

	private LicenseException makeLicenseException(LicenseException e, boolean terminate) {
		// Missing optional features are expected, so they are logged only at trace level and never
		// terminate the application.
		if (e instanceof LicenseFeatureIsNotActivatedException) {
			if (log.isTraceEnabled()) {
				log.trace(buildLicenseExceptionMessage(e));
			}
		} else {
			log.error(buildLicenseExceptionMessage(e));

			if (terminate) {
				// Closes the Spring context first, then ends the JVM with the exit code that
				// SpringApplication.exit computed.
				final int exit = SpringApplication.exit(applicationContext);
				System.exit(exit);
			}
		}

		return e;
	}

	private String buildLicenseExceptionMessage(final Exception e) {
		// Frames the message in asterisk lines so it stands out in the log. The leading newline
		// starts the banner on its own line.
		return MessageFormat
				.format("\n****************************************************\n"
						+ "******** {0}  **********\n"
						+ "****************************************************", e.getMessage());
	}

	private void checkHostPermission(final License license) throws LicenseException {
		List<String> licenseHosts;
		try {
			// The license's hosts feature is a comma list. Items are split without trimming, so
			// "a, b" yields " b" with a leading space, and comparisons later are exact and
			// case-sensitive.
			licenseHosts = Arrays.asList(licenseUtil.getHosts(license).split(","));
		} catch (LicenseFeatureIsNotActivatedException ignored) {
			return;
		}

		// The Spring bean factory is used to find every EntitiesRegistry bean; each bean name
		// encodes a project key and a registry type.
		final ListableBeanFactory beanFactory = (ListableBeanFactory) applicationContext.getAutowireCapableBeanFactory();

		if (licenseHosts.isEmpty() || beanFactory == null) {
			return;
		}
		licenseHosts.replaceAll(x -> StringUtils.removeStart(x, "http://"));

		final Set<String> propertiesHosts = new HashSet<>();
		final Map<String, EntitiesRegistry> entitiesRegistries = beanFactory.getBeansOfType(EntitiesRegistry.class);
		for (String registryBeanName : entitiesRegistries.keySet()) {
			// The pattern becomes (\S+)(ScreensEntitiesRegistry|RpcEntitiesRegistry|DbRegistry).
			// For example, bean ordersDbRegistry gives key orders and type DbRegistry.
			final Pattern pattern = Pattern.compile(MessageFormat.format("(\\S+)({0}|{1}|{2})",
					"ScreensEntitiesRegistry", "RpcEntitiesRegistry", "DbRegistry"));
			final Matcher matcher = pattern.matcher(registryBeanName);
			if (matcher.find()) {
				// group 1 is orchestrated property key, group 2 is entity registry type name
				final String orchestratedKey = matcher.group(1);
				final String registryTypeName = matcher.group(2);
				final Object hostName = getHostNameFromProperties(orchestratedKey, registryTypeName);
				// A registry with no matching host property adds nothing, so it can never cause a
				// failure.
				if (hostName != null) {
					propertiesHosts.add(StringUtils.removeStart(hostName.toString(), "http://"));
				}
			}
		}

		// What remains are configured hosts that the license does not list. Hosts that appear only
		// in the license are irrelevant.
		propertiesHosts.removeAll(licenseHosts);

		if (!propertiesHosts.isEmpty()) {
			// The plural suffix depends on the count, for example "host: a." versus "hosts: a,
			// b.".
			final String message = String.format("License is not permitted for host%s: %s.", propertiesHosts.size() > 1 ? "s"
					: "", String.join(", ", propertiesHosts));
			throw makeLicenseException(new LicenseException(message));
		}
	}

	private String getHostNameFromProperties(String orchestratedKey, String registryTypeName) {
		final Environment environment = applicationContext.getEnvironment();
		String hostName = null;
		// Each registry type reads a different property family, and any other type leaves hostName
		// null.
		if ("ScreensEntitiesRegistry".equals(registryTypeName)) {
			hostName = environment.getProperty(String.format("ol.screens.project.%s.hostname", orchestratedKey));
		} else if ("DbRegistry".equals(registryTypeName)) {
			hostName = environment.getProperty(String.format("ol.database.project.%s.url", orchestratedKey));
		} else if ("RpcEntitiesRegistry".equals(registryTypeName)) {
			for (final String propertyTemplate : getRpcHostPropertyTemplates()) {
				hostName = environment.getProperty(String.format(propertyTemplate, orchestratedKey));
				if (hostName != null) {
					break;
				}
			}
		}

		return hostName;
	}

	private void checkLicenseVersion(final License license) throws LicenseException {
		boolean correctVersion = false;
		final String licenseVersion = license.getLicenseText().getLicenseValidProductVersion();
		// Only the major part is compared, for example "4.2" gives "4".
		final String majorLicenseVersion = licenseVersion.split("\\.")[0];
		if (!StringUtils.isEmpty(licenseVersion)) {
			// The file is the jar, directory or other location this class was loaded from, and its
			// name is where the product version is read.
			final File file = new File(this.getClass()
					.getProtectionDomain()
					.getCodeSource()
					.getLocation()
					.getFile());
			String jarName = file.getName();

			// When the code source name ends in .xml, the name is replaced by the first line of
			// that file that mentions management-plugin-, or kept if none does.
			if (file.getName().endsWith(".xml")) {
				jarName = matchLine(file, jarName);
			}

			// For a .war deployment, the name of the first management-plugin*.jar found under
			// WEB-INF/lib is used. A lookup failure is logged and the war name is kept.
			if (file.getName().endsWith(".war")) {
				final PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver(LicenseService.class.getClassLoader());
				try {
					final Resource[] resources = resolver.getResources("classpath:WEB-INF/lib/management-plugin*.jar");
					if (resources.length > 0) {
						jarName = resources[0].getFilename();
					}
				} catch (IOException e1) {
					log.error(e1.getMessage(), e1);
				}
			}

			// The greedy .* picks the last hyphen followed by digit.digit. For example,
			// management-plugin-4.6.1.jar gives 4.6 and major 4. Only a single-digit major and
			// minor are recognised, so a name with no match fails the check.
			final Matcher matcher = Pattern.compile(".*-(\\d\\.\\d).*")
					.matcher(jarName);
			if (matcher.matches()) {
				String majorJarVersion = matcher.group(1)
						.split("\\.")[0];
				correctVersion = StringUtils.equals(majorLicenseVersion, majorJarVersion);
			}
		}
		if (!correctVersion) {
			throw makeLicenseException(new LicenseException("Version number in license does not match product version"));
		}
	}

	private void checkServerPermission(final License license) throws LicenseException, SocketException {
		final String serversStr;
		try {
			serversStr = licenseUtil.getServers(license);
		} catch (LicenseFeatureIsNotActivatedException ignored) {
			return;
		}

		// Maps each IPv4 address's host name to its textual address. An IPv6 address is skipped,
		// and a name repeated across interfaces keeps the last address.
		final Map<String, String> inetAddressesHash = new HashMap<>();
		final Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
		for (final NetworkInterface networkInterface : Collections.list(nis)) {
			final Enumeration<InetAddress> iadds = networkInterface.getInetAddresses();
			for (final InetAddress inetAddress : Collections.list(iadds)) {
				if (inetAddress instanceof Inet6Address) {
					continue;
				}
				inetAddressesHash.put(inetAddress.getHostName(), inetAddress.getHostAddress());
			}
		}

		Boolean isPermittedServer = false;
		final String[] servers = serversStr.split(",");
		for (final Map.Entry<String, String> inetAddress : inetAddressesHash.entrySet()) {
			for (final String server : servers) {
				if (StringUtils.equalsIgnoreCase(server, inetAddress.getKey()) || StringUtils.equalsIgnoreCase(server, inetAddress.getValue())) {
					isPermittedServer = true;
					break;
				}
			}
			if (isPermittedServer) {
				break;
			}
		}

		if (!isPermittedServer) {
			throw makeLicenseException(new LicenseException("License is not permitted for this server."));
		}
	}

	private void checkConnectorPermission(License license) throws LicenseException {
		// With no connection factories there is nothing to verify, and the connectors feature is
		// not even read.
		if (connectorsFromSDK.isEmpty()) {
			return;
		}

		// A license without a connectors feature makes this throw the not-activated exception,
		// which getValidLicense ignores, so every connector is then allowed.
		final String connectorsStr = licenseUtil.getConnectors(license);
		final List<BackendSolution> allowedConnectorsFromLicense = StringUtils.isEmpty(connectorsStr) ? new ArrayList<>() : Arrays
				.stream(connectorsStr.split(","))
				.map(BackendSolution::getValueOf)
				.collect(Collectors.toList());

		// Keeps the SDK connectors that are absent from the license list. Their display names are
		// what the error message shows.
		final List<BackendSolution> unverifiedConnectors = ListUtils.subtract(connectorsFromSDK, allowedConnectorsFromLicense);
		if (!CollectionUtils.isEmpty(unverifiedConnectors)) {
			List<String> prettyPrintedUnverifiedConnectors = new ArrayList<>();
			unverifiedConnectors.forEach(connector -> {
				prettyPrintedUnverifiedConnectors.add(connector.getDisplayName());
			});
			throw makeLicenseException(new LicenseException(String.format("License is not permitted for the following connectors: %s", prettyPrintedUnverifiedConnectors)));
		}
	}

	private void checkDaysToExpiration(final License license) throws LicenseException {
		final int days;
		try {
			days = licenseUtil.getDaysToExpiration(license);
		} catch (NumberFormatException e) {
			throw makeLicenseException(new LicenseException("Cannot parse Days to expiration feature value from License."));
		}
		// Subtracts the whole days since installation from the licensed days. For example, a
		// 30-day license installed 31 days ago gives -1, reported as expired 1 days ago. Exactly
		// 30 days gives 0, which also fails.
		final int calculatedDays = calculateDaysToExpiration(days);
		if (calculatedDays < 1) {
			throw makeLicenseException(new LicenseException(MessageFormat.format(
					"Your {0} days license has expired {1} days ago, please contact OpenLegacy support.", days, calculatedDays * -1)));
		}
	}

	private void checkValidityPeriod(final License license) throws LicenseException {
		// A period below one day fails, and this check never depends on an optional feature.
		if (license.getLicenseText().getLicenseValidityPeriod() < 1) {
			throw makeLicenseException(new LicenseException(
					"Invalid license period is shorter than 1 day, please contact OpenLegacy support."));
		}
	}

	// returns the installation date (read from the installation file, or "today" if the configuration path property is not defined)
	private Date determineInstallationDate() throws LicenseException {
		// Only the presence of this property matters; without it, the installation counts as
		// happening now, so zero days have passed.
		final String property = System.getProperty("org.openlegacy.configuration.path");
		if (property == null) {
			log.warn("Required property 'org.openlegacy.configuration.path' is not defined.");
			return new Date();
		}

		// The IDE installation file replaces the server one when org.openlegacy.is_ide is "true",
		// ignoring case.
		File file = new File(TOMCAT_INSTALLATION_PATH + INSTALLATION);
		boolean isIde = Boolean.valueOf(System.getProperty("org.openlegacy.is_ide"));
		if (isIde) {
			file = new File(IDE_INSTALLATION_PATH + INSTALLATION);
		}
		if (!file.exists()) {
			throw makeLicenseException(new LicenseException("Cannot determine installation date."));
		}
		try (final FileInputStream inputStream = new FileInputStream(file)) {
			final String content = IOUtils.toString(inputStream, Charset.defaultCharset());
			// The prefix # makes Long.decode read the content as hexadecimal milliseconds since
			// the epoch, for example "ff" gives 255. Content must be bare hex digits, and anything
			// else throws NumberFormatException, which this method does not catch.
			final Long decoded = Long.decode("#" + content);
			return new Date(decoded);
		} catch (IOException e) {
			throw makeLicenseException(new LicenseException("Cannot determine installation date."));
		}
	}

	/* Returns the minimum between: (1) days from license; (2) days from expiration-date feature */
	private long calculateDaysToExpiration(final License license) throws LicenseException {
		// Starts at Long.MAX_VALUE so an absent feature does not limit the result. When both
		// features are absent, Long.MAX_VALUE is returned.
		long daysLeft = Long.MAX_VALUE;
		final Date installationDate = determineInstallationDate();

		try {
			int daysToExpiration = licenseUtil.getDaysToExpiration(license);
			// Whole days elapsed, truncated: 36 hours counts as 1. For example, 30 licensed days
			// with 10 passed leave 20, and an expiry date 5 days away lowers the result to 5.
			final long daysPassed = TimeUnit.MILLISECONDS.toDays(new Date().getTime() - installationDate.getTime());
			daysLeft = Math.min(daysLeft, daysToExpiration - daysPassed);
		} catch (LicenseFeatureIsNotActivatedException ignored) {
		}

		try {
			final Date expiresDate = licenseUtil.getExpiresDate(license);
			daysLeft = Math.min(daysLeft, TimeUnit.MILLISECONDS.toDays(expiresDate.getTime() - new Date().getTime()));
		} catch (LicenseFeatureIsNotActivatedException ignored) {
		}
		// A negative remainder is shown as 0 rather than as a count of days overdue.
		return Math.max(0, daysLeft);
	}

	private int calculateDaysToExpiration(int days) throws LicenseException {
		final Date dateToCheck = determineInstallationDate();
		final Date currentDate = new Date();
		final long time = currentDate.getTime() - dateToCheck.getTime();
		// toDays truncates, so less than 24 hours since installation counts as zero days.
		// Long.intValue keeps the low 32 bits of the day count.
		return days - Long.valueOf(TimeUnit.MILLISECONDS.toDays(time)).intValue();
	}

	private void checkServerUnits(final License license) throws LicenseException {
		// The IDE is exempt from the server-unit limit.
		boolean isIde = Boolean.valueOf(System.getProperty("org.openlegacy.is_ide"));
		if (isIde) {
			return;
		}

		// Read before the CPU count, so a license without SUs throws the not-activated exception
		// here, which the caller ignores.
		int serverUnits = licenseUtil.getServerUnits(license);
		int actualCPUs;
		try {
			actualCPUs = ServerUnitsUtil.getAmountOfCPUCores();
		} catch (IOException e) {
			throw makeLicenseException(new LicenseException("Cannot determine amount of server units."));
		}
		// The limit is inclusive: 8 cores with 8 units passes, and 9 cores with 8 units fails.
		if (actualCPUs > serverUnits) {
			throw makeLicenseException(new LicenseException(
					MessageFormat.format(
							"Maximum allowed number of Server Units was reached, please contact OpenLegacy support. (Number of Server Units: {0}, Allowed number: {1})",
							actualCPUs, serverUnits)));
		}
	}

	private void checkSessionsPoolCount(final License license) throws LicenseException {
		// Read outside the try, so a missing SessionsPool feature propagates to the caller instead
		// of being logged here.
		int allowed = licenseUtil.getSessionsPoolCount(license);
		try {
			final Iterator<SessionPoolFactory> poolFactoriesIterator = applicationContext
					.getBeansOfType(SessionPoolFactory.class)
					.values()
					.iterator();

			// Sums the maximum connections of every SessionPoolFactory bean. For example, pools of
			// 5 and 10 total 15, which fails against an allowed 12.
			int actual = 0;
			while (poolFactoriesIterator.hasNext()) {
				actual += poolFactoriesIterator.next().getMaxConnections();
			}

			if (actual > allowed) {
				throw makeLicenseException(new LicenseException(
						MessageFormat
								.format("Maximum allowed number of Sessions Pool connections was reached, please contact OpenLegacy support. (Number of Sessions Pool connections: {0}, Allowed number: {1})",
										actual, allowed)));
			}
		} catch (BeansException e) {
			log.error(e.getMessage());
		}
	}

	private void checkActivationService(final License license) throws LicenseException {
		// Both features are required. If either is missing, the not-activated exception stops
		// activation before any connection is attempted.
		final String accessKey = licenseUtil.getActivationAccessKey(license);
		final List<String> activationServices = licenseUtil.getActivationServices(license);

		activateService(activationServices, accessKey);
	}

	private void activateService(final List<String> activationServices, final String accessKey) throws LicenseException {
		// A null sink selects the blocking path, which waits here for the activation reply.
		activateService(activationServices, accessKey, null);
	}

	private void checkApisCount(License license) throws LicenseException {
		int allowedApisCount = licenseUtil.getApisCount(license);
		if (servicesRegistry != null) {
			// Counts methods, not services: two services with 3 and 4 methods give 7. The
			// exception is thrown directly, so it is not logged here.
			int actualApisCount = servicesRegistry.getServices().stream().map(ServiceDefinition::getMethods).mapToInt(List::size).sum();
			if (actualApisCount > allowedApisCount) {
				// The #-pattern prints plain digits, so 1500 appears as 1500 rather than 1,500.
				throw new LicenseException(MessageFormat.format("Max number of APIs reached, allowed: {0,number,#}, found {1,number,#}", allowedApisCount, actualApisCount));
			}
		} else {
			log.warn("APIs count was set in license but there is no service registry available in the project");
		}

	}

	private void activateService(final List<String> activationServices, final String accessKey, MonoSink<JsonObject> sink)
			throws LicenseException {
		// A sink is passed only when retrying after a failed connection, so the reply completes
		// the Mono that the first call is still blocking on.
		if (sink != null) {
			innerActivateService(activationServices, accessKey, sink);
		} else {
			final Mono<JsonObject> mono = Mono.create(initSink -> innerActivateService(activationServices, accessKey, initSink));

			try {
				// Waits until innerActivateService signals the sink with a reply body, or with an
				// error when no service can be reached.
				final JsonObject result = mono.block();
				if (log.isDebugEnabled() && result != null) {
					log.debug("\n{}", result.encodePrettily());
				}

				if (result == null) {
					throw makeLicenseException(new LicenseException("Did not receive valid response from activation service"));
				}
				// The service reports refusal through an error field, and its message becomes the
				// exception. That exception is caught just below and rewrapped, so it is logged
				// once.
				if (StringUtils.isNotEmpty(result.getString("error"))) {
					throw new LicenseException(result.getString("message"));
				}
			} catch (Exception e) {
				throw makeLicenseException(new LicenseException(e.getMessage()));
			}
		}
	}

	private void innerActivateService(final List<String> activationServices, final String accessKey, final MonoSink<JsonObject> sink) {
		// Services are picked at random to spread load. Each entry must be host:port, for example
		// act1:8443, which is split on the colon below.
		final String remoteActivationService = getRandomActivationService(activationServices);
		// The same classpath keystore serves as both client certificate and trust store, and TLS
		// is always on.
		final NetClient netClient = vertx.createNetClient(new NetClientOptions().setSsl(true)
				.setKeyCertOptions(initJksOptions())
				.setTrustOptions(initJksOptions()));
		final String[] address = remoteActivationService.split(":");
		final String hostname = address[0];
		final Integer port = Integer.valueOf(address[1]);
		final String serviceName = applicationContext.getEnvironment()
				.getProperty("spring.application.name");
		log.debug("Trying to connect to activation service '{}'", remoteActivationService);
		netClient.connect(port, hostname, res -> {
			if (res.succeeded()) {
				log.debug("Connected to activation service '{}'", remoteActivationService);
				final NetSocket socket = res.result();
				final SocketAddress socketAddress = socket.localAddress();
				// The #-pattern keeps the port free of grouping separators, for example host:52341
				// and not host:52,341.
				final String localAddress = MessageFormat.format("{0}:{1,number,#}", socketAddress.host(), socketAddress.port());
				// The number of registered services is reported to the activation service, or 0
				// when no registry bean exists.
				final int servicesNumber = servicesRegistry != null ? servicesRegistry.getServices().size() : 0;
				// The JSON goes out as one event-bus bridge frame of type send to
				// microservice-registration. The random replyAddress lets the service address its
				// answer to this request.
				FrameHelper.writeFrame(new JsonObject()
						.put("type", "send")
						.put("address", "microservice-registration")
						.put("replyAddress", UUID.randomUUID()
								.toString())
						.put("headers",
								new JsonObject()
										.put("access-key", accessKey)
										.put("sent-from", serviceName))
						.put("body", new JsonObject()
								.put("previous-instance-id", instanceId)
								.put("ms-instance", JsonObject.mapFrom(new MSInstance(localAddress, serviceName,
										servicesNumber)))),
						socket);

				socket.handler((Buffer buffer) -> {
					// A fresh parser handles each incoming buffer, and the body of a parsed frame
					// completes the sink. The sink keeps only its first signal, so later replies
					// do not change the result.
					final FrameParser frameParser = new FrameParser(parse -> {
						if (parse.succeeded()) {
							sink.success(parse.result()
									.getJsonObject("body"));
						} else {
							sink.error(parse.cause());
						}
					});
					frameParser.handle(buffer);
				}).closeHandler(event -> {
					log.debug("Activation service is down");
					instanceId = localAddress;
					CompletableFuture.runAsync(this::retryConnectActivationService);
				});
			} else {
				log.error("Failed connecting to {}", remoteActivationService);
				// The unreachable service is removed from the mutable list, and another random one
				// is tried with the same sink.
				activationServices.remove(remoteActivationService);
				if (activationServices.size() > 0) {
					try {
						activateService(activationServices, accessKey, sink);
					} catch (LicenseException ignore) {
					}
				} else {
					// Once the list is empty, the blocked caller receives this error.
					sink.error(new ConnectException("Could not connect to any activation service, check that at least one is up."));
				}
			}
		});
	}

	private void retryConnectActivationService() {
		try {
			// Waits 5 seconds between attempts. The license is reloaded without verifications, and
			// activation blocks until it is answered. Any failure repeats the wait and the attempt
			// until one succeeds.
			Thread.sleep(5000L);
			log.debug("Trying to reconnect to activation service");
			checkActivationService(getLicense(true));
		} catch (Exception e) {
			retryConnectActivationService();
		}
	}

	private String getRandomActivationService(final List<String> activationServices) {
		// The list is never empty here: getActivationServices always returns at least one entry,
		// and the retry path checks the size first.
		final int rand = ThreadLocalRandom.current()
				.nextInt(0, activationServices.size());
		return activationServices.get(rand);
	}

	private JksOptions initJksOptions() {
		// Reads the keystore from the classpath on every call, which happens twice per connection.
		// A read failure becomes an unchecked RuntimeException.
		try (final InputStream keystoreStream = new DefaultResourceLoader().getResource("classpath:activation-service-keystore.jks")
				.getInputStream()) {
			return new JksOptions().setValue(Buffer.buffer(IOUtils.toByteArray(keystoreStream)))
					.setPassword("<keystore-password>");
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public int getSessionsCount() throws LicenseException {
		// Each call runs a full verification before reading the sessions feature, and a missing
		// feature makes it throw.
		return licenseUtil.getSessionsCount(getLicense());
	}

	public int getSessionsPoolCount() throws LicenseException {
		return licenseUtil.getSessionsPoolCount(getLicense());
	}

	public Map<String, Map<String, String>> getAboutLicenseInfo() throws LicenseException {
		// LinkedHashMap keeps sections and keys in insertion order, so a display shows them as
		// they are added here.
		final Map<String, Map<String, String>> map = new LinkedHashMap<>();
		final Map<String, String> productMap = new LinkedHashMap<>();
		final Map<String, String> licenseMap = new LinkedHashMap<>();
		final Map<String, String> openlegacyMap = new LinkedHashMap<>();
		try {
			// Verifications are skipped, so only the parse status and failures left from the last
			// full check can stop the report.
			final License license = getLicense(true);
			final LicenseText licenseText = license.getLicenseText();
			productMap.put("Name", licenseText.getLicenseProductName());
			productMap.put("Version", licenseText.getLicenseValidProductVersion());
			productMap.put("Edition", licenseText.getLicenseValidProductEdition());
			licenseMap.put("Organization", licenseText.getUserCompany());
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			licenseMap.put("Expired", sdf.format(licenseText.getLicenseExpireDate()));
			licenseMap.put("License Hardware ID", licenseText.getLicenseHardwareID());
			licenseMap.put("Valid Product ID", licenseText.getLicenseValidProductID());
			licenseMap.put("License Quantity", String.valueOf(licenseText.getLicenseQuantity()));
			licenseMap.put("User City", licenseText.getUserCity());
			licenseMap.put("User Company", licenseText.getUserCompany());
			licenseMap.put("User Country", licenseText.getUserCountry());
			licenseMap.put("User EMail", licenseText.getUserEMail());
			licenseMap.put("User Fax", licenseText.getUserFax());
			licenseMap.put("User FullName", licenseText.getUserFullName());
			licenseMap.put("User RegisteredTo", licenseText.getUserRegisteredTo());
			licenseMap.put("User Street", licenseText.getUserStreet());
			licenseMap.put("User Telephone", licenseText.getUserTelephone());
			licenseMap.put("User ZipCode", licenseText.getUserZipCode());

			// Each feature is read in its own try, so one missing or malformed feature shows a
			// message in its slot instead of failing the whole report.
			try {
				openlegacyMap.put("Enabled", String.valueOf(licenseUtil.getEnabled(license)));
			} catch (LicenseException e) {
				log.debug("'Enabled' feature", e);
				openlegacyMap.put("Enabled", ERROR_READ_MSG);
			}

			try {
				openlegacyMap.put("Sessions amount", String.valueOf(licenseUtil.getSessionsCount(license)));
			} catch (LicenseException e) {
				log.debug("'Sessions amount' feature", e);
				openlegacyMap.put("Sessions amount", ERROR_READ_MSG);
			}

			try {
				openlegacyMap.put("Sessions pool amount", String.valueOf(licenseUtil.getSessionsPoolCount(license)));
			} catch (LicenseException e) {
				log.debug("'Sessions pool amount' feature", e);
				openlegacyMap.put("Sessions pool amount", ERROR_READ_MSG);
			}

			try {
				openlegacyMap.put("Entitites amount", String.valueOf(licenseUtil.getEntitiesCount(license)));
			} catch (LicenseException e) {
				log.debug("'Entitites amount' feature", e);
				openlegacyMap.put("Entitites amount", ERROR_READ_MSG);
			}

			try {
				openlegacyMap.put("Expires date", sdf.format(licenseUtil.getExpiresDate(license)));
			} catch (LicenseException e) {
				log.debug("'Expires date' feature", e);
				// An unset expiration date shows the explanatory message, while any other failure
				// shows the generic read error.
				if (e instanceof LicenseFeatureIsNotActivatedException) {
					openlegacyMap.put("Expires date", e.getMessage());
				} else {
					openlegacyMap.put("Expires date", ERROR_READ_MSG);
				}
			}

			try {
				openlegacyMap.put("Servers", licenseUtil.getServers(license));
			} catch (LicenseException e) {
				log.debug("'Servers' feature", e);
				openlegacyMap.put("Servers", e.getMessage());
			}

			try {
				openlegacyMap.put("Server Units", String.valueOf(licenseUtil.getServerUnits(license)));
			} catch (LicenseException e) {
				log.debug("'Server Units' feature", e);
				openlegacyMap.put("Server Units", e.getMessage());
			}

			try {
				openlegacyMap.put("Hosts", licenseUtil.getHosts(license));
			} catch (LicenseException e) {
				log.debug("'Hosts' feature", e);
				openlegacyMap.put("Hosts", e.getMessage());
			}

			try {
				openlegacyMap.put("Edition", licenseUtil.getEdition(license));
			} catch (Exception e) {
				log.debug("'Edition' feature", e);
				openlegacyMap.put("Edition", e.getMessage());
			}

			// Needs the installation date, so a missing installation file fails the whole report
			// through the outer catch.
			openlegacyMap.put("Days to expiration", String.valueOf(calculateDaysToExpiration(license)));
		} catch (Exception e) {
			// Any failure, including runtime errors, reaches the caller as a LicenseException with
			// the original as its cause.
			throw new LicenseException(e);
		}

		map.put("Product Information", productMap);
		map.put("License Information", licenseMap);
		map.put("OpenLegacy License properties", openlegacyMap);

		return map;
	}

	public int getEntitiesCount() throws LicenseException {
		return licenseUtil.getEntitiesCount(getLicense());
	}

	/* check if license has expired, if so, throw a license exception */
	public void checkExpiresDate() throws LicenseException {
		try {
			// Runs a full verification first. A license without an expiration date throws the
			// not-activated exception, which is not one of the cases caught below.
			final Date expiresDate = licenseUtil.getExpiresDate(getLicense());
			// Strictly earlier than now counts as expired, so an expiry equal to the current
			// moment still passes.
			final int result = expiresDate.compareTo(new Date());
			if (result < 0) {
				throw makeLicenseException(new LicenseException(MessageFormat.format("License has expired on {0}.",
						expiresDate.toString())));
			}
		} catch (LicenseIOException e) {
			throw makeLicenseException(new LicenseException("License has expired."));
		}
	}

	public LicenseUtil getLicenseUtil() {
		return licenseUtil;
	}

	public LicenseProperties getLicenseProperties() {
		return licenseProperties;
	}

	public OLCommonProperties getOlCommonProperties() {
		return olCommonProperties;
	}

	public Vertx getVertx() {
		return vertx;
	}

	public ServicesRegistry getServicesRegistry() {
		return servicesRegistry;
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/**
	 * Returns the live list, which the next full verification clears and refills.
	 */
	public List<Exception> getCheckExceptions() {
		return checkExceptions;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public List<BackendSolution> getConnectorsFromSDK() {
		return connectorsFromSDK;
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public void setCheckExceptions(List<Exception> checkExceptions) {
		this.checkExceptions = checkExceptions;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public void setConnectorsFromSDK(List<BackendSolution> connectorsFromSDK) {
		this.connectorsFromSDK = connectorsFromSDK;
	}

	private static class ServerUnitsUtil {

		/**
		 * The lower-cased os.name decides which command runs and how its output is parsed.
		 */
		private static String OS = System.getProperty("os.name")
				.toLowerCase();

		private static boolean isWindows() {
			return OS.contains("win");
		}

		private static boolean isUnix() {
			// Matches names such as linux (nux), unix (nix) and aix.
			return OS.contains("nix") || OS.contains("nux") || OS.contains("aix");
		}

		/*
		 * Determines the number of CPU cores from the lscpu (Unix) or WMIC (Windows) output
		 */
		static int getAmountOfCPUCores() throws IOException {
			String command = "";
			if (isUnix()) {
				command = "lscpu";
			} else if (isWindows()) {
				command = "cmd /C WMIC CPU Get /Format:List";
			}

			// Stays 0 when no matching line is printed, and 0 never exceeds a non-negative unit
			// limit.
			int numberOfCores = 0;
			final Process process = Runtime.getRuntime()
					.exec(command);
			final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				if (isUnix()) {
					if (line.contains("Core(s) per socket:")) {
						// Takes the last whitespace-separated token, for example "Core(s) per
						// socket:    4" gives 4. Only the per-socket figure is read, and the last
						// matching line wins.
						numberOfCores = Integer.parseInt(line.split("\\s+")[line.split("\\s+").length - 1]);
					}
				} else if (isWindows()) {
					if (line.contains("NumberOfCores")) {
						// Reads the value after "=", for example "NumberOfCores=8" gives 8. With
						// several CPUs listed, the last line wins.
						numberOfCores = Integer.parseInt(line.split("=")[1]);
					}
				}
			}
			return numberOfCores;
		}
	}

	/**
	 * Each getter reads one signed custom feature. A missing value usually raises the
	 * not-activated exception, which the checks treat as not applicable. enabled raises a plain
	 * LicenseException, and sessions raises the required-feature variant.
	 */
	private static class LicenseUtil {

		private final LicenseService licenseService;

		private LicenseUtil(LicenseService licenseService) {
			this.licenseService = licenseService;
		}

		boolean getEnabled(License license) throws LicenseException {
			final String enabledFeature = license.getLicenseText()
					.getCustomSignedFeature("enabled");
			// A missing enabled feature is an error, not a skip. Any value other than "true" (in
			// any case) gives false.
			if (StringUtils.isEmpty(enabledFeature)) {
				throw licenseService.makeLicenseException(new LicenseException("Management is restricted by License."));
			}
			return Boolean.valueOf(enabledFeature);
		}

		int getSessionsCount(License license) throws LicenseException {
			final String sessionsFeature = license.getLicenseText()
					.getCustomSignedFeature("sessions");
			// isEmpty lets a whitespace-only value through, and it then fails to parse as a
			// malformed value.
			if (StringUtils.isEmpty(sessionsFeature)) {
				throw licenseService.makeLicenseException(new LicenseRequiredFeatureIsNotActivatedException(MessageFormat
						.format("''{0}'' feature is not set in License.", "sessions")));
			}

			try {
				return Integer.parseInt(sessionsFeature);
			} catch (NumberFormatException e) {
				throw licenseService.makeLicenseException(new LicenseException(MessageFormat.format(
						"Cannot parse ''{0}'' feature value from License.", "sessions")));
			}
		}

		int getSessionsPoolCount(License license) throws LicenseException {
			final String sessionsFeature = license.getLicenseText()
					.getCustomSignedFeature("SessionsPool");
			if (StringUtils.isEmpty(sessionsFeature)) {
				throw licenseService.makeLicenseException(new LicenseFeatureIsNotActivatedException(MessageFormat.format(
						"''{0}'' feature is not set in License.", "SessionsPool")));
			}

			try {
				return Integer.parseInt(sessionsFeature);
			} catch (NumberFormatException e) {
				throw licenseService.makeLicenseException(new LicenseException(MessageFormat
						.format("Cannot parse ''{0}'' feature value from License.", "SessionsPool")));
			}
		}

		String getServers(License license) throws LicenseException {
			final String servers = license.getLicenseText()
					.getCustomSignedFeature("servers");
			// isBlank treats a whitespace-only list as unset, so the server check is skipped.
			if (StringUtils.isBlank(servers)) {
				throw licenseService.makeLicenseException(new LicenseFeatureIsNotActivatedException(MessageFormat.format(
						"''{0}'' feature is not set in License.", "servers")));
			}
			return servers;
		}

		String getConnectors(final License license) throws LicenseException {
			final String connectors = license.getLicenseText().getCustomSignedFeature("connectors");
			if (StringUtils.isBlank(connectors)) {
				throw licenseService.makeLicenseException(new LicenseFeatureIsNotActivatedException(MessageFormat.format(
						"''{0}'' feature is not set in License.", "connectors")));
			}
			return connectors;
		}

		int getServerUnits(License license) throws LicenseException {
			final String susFeature = license.getLicenseText()
					.getCustomSignedFeature("SUs");
			if (StringUtils.isEmpty(susFeature)) {
				throw licenseService.makeLicenseException(new LicenseFeatureIsNotActivatedException(MessageFormat.format(
						"''{0}'' feature is not set in License.", "SUs")));
			}

			try {
				return Integer.parseInt(susFeature);
			} catch (NumberFormatException e) {
				throw licenseService.makeLicenseException(new LicenseException(MessageFormat.format(
						"Cannot parse ''{0}'' feature value from License.", "SUs")));
			}
		}

		int getEntitiesCount(License license) throws LicenseException {
			final String entitiesCount = license.getLicenseText()
					.getCustomSignedFeature("entitiesCount");
			if (StringUtils.isEmpty(entitiesCount)) {
				throw licenseService.makeLicenseException(new LicenseFeatureIsNotActivatedException(MessageFormat.format(
						"''{0}'' feature is not set in License.", "entitiesCount")));
			}

			try {
				return Integer.parseInt(entitiesCount);
			} catch (NumberFormatException e) {
				throw licenseService.makeLicenseException(new LicenseException(MessageFormat.format(
						"Cannot parse ''{0}'' feature value from License.", "entitiesCount")));
			}
		}

		int getDaysToExpiration(License license) throws LicenseException {
			final String daysExpirationFeature = license.getLicenseText()
					.getCustomSignedFeature("daysToExpiration");
			// A blank value means the feature is unset. A non-numeric value is reported as a parse
			// failure instead.
			if (StringUtils.isBlank(daysExpirationFeature)) {
				throw licenseService.makeLicenseException(new LicenseFeatureIsNotActivatedException(MessageFormat.format(
						"''{0}'' feature is not set in License.", "daysToExpiration")));
			}

			try {
				return Integer.parseInt(daysExpirationFeature);
			} catch (NumberFormatException e) {
				throw licenseService.makeLicenseException(new LicenseException(MessageFormat.format(
						"Cannot parse ''{0}'' feature value from License.", "daysToExpiration")));
			}
		}

		Date getExpiresDate(License license) throws LicenseException {
			// The date comes from ParseLicenseUtil, and null means the license sets no expiration.
			final Date expiresDate = ParseLicenseUtil.getExpiresDate(license);
			if (expiresDate == null) {
				throw licenseService.makeLicenseException(new LicenseFeatureIsNotActivatedException(
						"Expiration date is not set in License."));
			}
			return expiresDate;
		}

		String getHosts(License license) throws LicenseException {
			final String hosts = license.getLicenseText()
					.getCustomSignedFeature("hosts");
			if (StringUtils.isBlank(hosts)) {
				throw licenseService.makeLicenseException(new LicenseFeatureIsNotActivatedException(MessageFormat.format(
						"''{0}'' feature is not set in License.", "hosts")));
			}

			return hosts;
		}

		String getEdition(License license) {
			final String edition = license.getLicenseText()
					.getCustomSignedFeature("edition");
			if (StringUtils.isBlank(edition)) {
				// Never throws: an unset edition falls back to this fixed name.
				return "z-edition";
			}
			return edition;
		}

		String getActivationAccessKey(License license) throws LicenseException {
			final String accessKey = license.getLicenseText()
					.getCustomSignedFeature("activation-access-key");
			if (StringUtils.isEmpty(accessKey)) {
				throw licenseService.makeLicenseException(new LicenseFeatureIsNotActivatedException(MessageFormat.format(
						"''{0}'' feature is not set in license.", "activation-access-key")));
			}

			return accessKey;
		}

		List<String> getActivationServices(License license) throws LicenseException {
			final String activationServices = license.getLicenseText()
					.getCustomSignedFeature("activation-services");
			if (StringUtils.isEmpty(activationServices)) {
				throw licenseService.makeLicenseException(new LicenseFeatureIsNotActivatedException(MessageFormat.format(
						"''{0}'' feature is not set in license.", "activation-services")));
			}

			// A new ArrayList is returned because innerActivateService removes unreachable
			// entries, which the fixed-size Arrays.asList view would reject.
			return new ArrayList<>(Arrays.asList(activationServices.split(",")));
		}

		int getApisCount(License license) throws LicenseException {
			final String apis = license.getLicenseText().getCustomSignedFeature("apis");
			if (StringUtils.isEmpty(apis)) {
				throw licenseService.makeLicenseException(new LicenseFeatureIsNotActivatedException(MessageFormat.format(
						"''{0}'' feature is not set in license.", "apis")));
			}

			// A value that NumberUtils cannot read as a number is rejected with its text in the
			// message before conversion.
			if (!NumberUtils.isCreatable(apis)) {
				throw licenseService.makeLicenseException(new LicenseException("APIs feature was configured with non-numeric value: " + apis));
			}

			return Integer.valueOf(apis);
		}
	}
}
