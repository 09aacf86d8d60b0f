/*
 * Auto-configuration that turns on scheduling, transactions, caching and async execution, and
 * binds IFrameProperties. It creates the ModuleManager and the executor used by async event
 * listeners. It is ordered after Flyway's auto-configuration and injects the Flyway migration
 * initializer, so migrations have run before the module manager is created and initialised.
 */
package com.callevex.iframe.web.config;

import com.callevex.iframe.web.common.config.IFrameProperties;
import com.callevex.iframe.web.module.ModuleManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.flyway.FlywayAutoConfiguration;
import org.springframework.boot.autoconfigure.flyway.FlywayMigrationInitializer;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@AutoConfiguration(after = FlywayAutoConfiguration.class)
@AutoConfigureAfter(FlywayAutoConfiguration.class)
@EnableConfigurationProperties(IFrameProperties.class)
@EnableScheduling
@EnableTransactionManagement
@EnableCaching
@EnableAsync
public class IFrameAutoConfiguration{
    @Autowired
    IFrameProperties iFrameProperties;

    /**
     * Injecting the initializer forces it to be fully set up first, which runs the migrations.
     * Because the field is required, startup fails if no such bean exists.
     */
    @Autowired
    FlywayMigrationInitializer flyway;

    @Bean(initMethod = "init")
    public ModuleManager moduleManager(ConfigurableApplicationContext configurableApplicationContext){
        // Spring calls init() right after this constructor returns. The manager therefore starts
        // during context startup, with the live application context and the bound properties.
        return new ModuleManager(configurableApplicationContext, iFrameProperties);
    }

    /**
     * 异步事件监听使用的线程池
     */
    @Bean("ComAsyncExecutor")
    public ThreadPoolTaskExecutor comAsyncExecutor() {
        // The pool starts with two core threads and may grow to eight. Thread names begin with
        // ComAsync-, so its work is easy to spot in logs and thread dumps.
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(2);
        executor.setMaxPoolSize(8);
        executor.setThreadNamePrefix("ComAsync-");
        return executor;
    }
}
