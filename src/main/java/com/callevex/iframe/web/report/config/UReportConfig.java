package com.callevex.iframe.web.report.config;

import cn.hutool.extra.spring.SpringUtil;

import com.bstek.ureport.UReportPropertyPlaceholderConfigurer;
import com.bstek.ureport.console.UReportServlet;
import com.bstek.ureport.definition.datasource.BuildinDatasource;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.report.filter.UReportFilter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Component;

@ImportResource(value = {"classpath:ureport-console-context.xml"})
@Configuration
@Component
@Lazy
public class UReportConfig implements BuildinDatasource{
    private static final Logger log = LoggerFactory.getLogger(UReportConfig.class);

    /**
     * UReport's placeholder configurers know only their own properties and would put the default of a
     * {@code ${key:default}} placeholder in place of the program's setting; the program's settings are
     * therefore resolved first.
     */
    @Bean
    public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
        // The bean method is static, as Spring expects for factory post-processors, so this
        // configurer exists before the configuration class itself is built.
        PropertySourcesPlaceholderConfigurer configurer = new PropertySourcesPlaceholderConfigurer();
        configurer.setOrder(Ordered.HIGHEST_PRECEDENCE);
        // Keys it cannot resolve are left in place rather than failing startup, so later
        // configurers such as UReport's can still resolve them.
        configurer.setIgnoreUnresolvablePlaceholders(true);
        return configurer;
    }

    @Bean
    public UReportPropertyPlaceholderConfigurer ureportPropertyPlaceholderConfigurer() {
        UReportPropertyPlaceholderConfigurer propertyConfigurer = new UReportPropertyPlaceholderConfigurer();
        //这里进行自己配置的属性读取
        propertyConfigurer.setIgnoreUnresolvablePlaceholders(true);
        // Only this one fixed property is supplied locally. Because unresolvable placeholders are
        // ignored, any other UReport key without a value does not stop the context from starting.
        Properties properties = new Properties();
        properties.setProperty("ureport.disableFileProvider", "true");
        propertyConfigurer.setProperties(properties);
        return propertyConfigurer;
    }

    @Bean
    public FilterRegistrationBean<UReportFilter> ureportFilterRegistration(){
        // The empty servlet array binds the filter to no named servlet, so it is matched by URL
        // pattern alone. Order 2 places it after filters with a lower order value.
        FilterRegistrationBean<UReportFilter> bean = new FilterRegistrationBean<>(new UReportFilter(), new ServletRegistrationBean[0]);
        bean.addUrlPatterns("/ureport/*");
        bean.setOrder(2);
        return bean;
    }


    @Bean
    public ServletRegistrationBean<?> ureportServlet(){
        ServletRegistrationBean<?> servletRegistrationBean = new ServletRegistrationBean<>(new UReportServlet(), new String[0]);
        servletRegistrationBean.addUrlMappings("/ureport/*");
        return servletRegistrationBean;
    }

    @Override
    public String name() {
        return "内置数据源";
    }

    @Override
    public Connection getConnection() {
        try {
            // The DataSource is looked up by type on every call, which needs exactly one such bean
            // in the context. The connection is not closed here, so the caller must close it.
            return SpringUtil.getBean(DataSource.class).getConnection();
        } catch (SQLException e) {
            log.error("UReport获取数据源连接失败，原因是：" + e.getMessage());
            // The SQLException's message goes only to the log. The unchecked BizException that
            // reaches UReport carries a fixed message.
            throw new BizException("UReport获取数据源连接失败！");
        }
    }
}
