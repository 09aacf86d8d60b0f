package com.callevex.iframe.web.report.config;

import org.jeecg.modules.jmreport.desreport.service.IJimuReportService;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The report engine's service implementation starts a plain thread from its static initializer and
 * keeps no handle to it; a new thread is a daemon when the thread creating it is one. The class is
 * therefore initialized here on a daemon thread, before its bean is made, so that this thread does not
 * keep the JVM alive once the application context has been closed.
 */
@Configuration
public class JimuReportThreadConfig {

    /**
     * This is static so Spring can create the post-processor without first creating this
     * configuration class. Factory post-processors run before ordinary beans are instantiated.
     */
    @Bean
    public static BeanFactoryPostProcessor jimuReportServiceClassInit() {
        return JimuReportThreadConfig::initOnDaemonThread;
    }

    private static void initOnDaemonThread(ConfigurableListableBeanFactory beanFactory) {
        // Eager initialization is off, so finding the names does not create factory beans or
        // trigger the very class loading this is meant to move.
        for (String name : beanFactory.getBeanNamesForType(IJimuReportService.class, true, false)) {
            BeanDefinition definition = beanFactory.getBeanDefinition(name);
            String className = definition.getBeanClassName();
            // Definitions that give no class name, such as beans from factory methods, are
            // skipped.
            if (className == null) {
                continue;
            }
            ClassLoader classLoader = beanFactory.getBeanClassLoader();
            Thread init = new Thread(() -> {
                try {
                    // Initializing the class here runs its static initializer on this thread, so
                    // any thread it starts inherits daemon status.
                    Class.forName(className, true, classLoader);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            // This has to be set before start. Daemon status cannot be changed on a running
            // thread.
            init.setDaemon(true);
            init.start();
            try {
                // Waiting ensures the class is initialized before bean creation goes on. An
                // exception inside the thread ends only that thread and does not reach this
                // caller.
                init.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
