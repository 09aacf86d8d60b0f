/*
 * Spring Boot auto-configuration that binds the iframe.license properties and registers two beans.
 * One is a startup runner that installs the license. The other is an MVC configurer that adds a
 * license check on every request. Both beans read the active profile from the Environment.
 */
package com.callevex.iframe.web.base;

import com.callevex.iframe.web.base.config.LicenseMvcConfiguation;
import com.callevex.iframe.web.base.config.LicenseProperties;
import com.callevex.iframe.web.base.runner.LicenseInstallRunner;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;

/**
 * @desc license自动装配模块
 */
@AutoConfiguration
@EnableConfigurationProperties(LicenseProperties.class)
public class LicenseAutoConfiguration {

    @Bean
    public LicenseInstallRunner licenseInstallRunner(LicenseProperties licenseProperties, ApplicationContext applicationContext, Environment environment) {
        // Spring supplies all three arguments; the runner takes the context itself so it can close
        // it when install yields nothing.
        return new LicenseInstallRunner(licenseProperties, applicationContext, environment);
    }

    @Bean
    public LicenseMvcConfiguation licenseMvcConfiguation(Environment environment){
        return new LicenseMvcConfiguation(environment);
    }
}
