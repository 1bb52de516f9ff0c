package com.obnelor.plugins.management.config;

import org.springframework.context.annotation.Configuration;

/**
 * Application server manager configurations.
 *
 */
@Configuration
public class OLManagementPluginConfiguration {}
