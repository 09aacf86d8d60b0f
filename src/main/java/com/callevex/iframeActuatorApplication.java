/*
 * Starts a Spring Boot application that hosts a Spring Boot Admin server, with JDBC data source
 * auto-configuration excluded so no database settings are required.
 */
package com.callevex;

import de.codecentric.boot.admin.server.config.EnableAdminServer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.cloud.context.config.annotation.RefreshScope;

@RefreshScope
@EnableAdminServer
@SpringBootApplication(exclude = { DataSourceAutoConfiguration.class })
public class iframeActuatorApplication{

	public static void main(String[] args) {
		// Command-line arguments such as --key=value become property overrides.
		SpringApplication.run(iframeActuatorApplication.class, args);
	}

}
