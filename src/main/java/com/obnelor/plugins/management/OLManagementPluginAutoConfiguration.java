package com.obnelor.plugins.management;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Application server manager auto configurations.
 *
 */
@Configuration
@ComponentScan
public class OLManagementPluginAutoConfiguration {

}
