package com.obnelor.plugins.management.config;

import com.obnelor.plugins.management.properties.LicenseProperties;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Application server manager configurations.
 *
 */
@Configuration
@EnableConfigurationProperties(LicenseProperties.class)
public class OLManagementPluginConfiguration {}
