/*
 * Configures MyBatis-Plus for the application. Mapper interfaces are found by package scan and a
 * pagination plugin is registered. Every entity ID comes from one generator, and a performance
 * interceptor is built from IFrameProperties. The interceptor bean reads those properties once,
 * when it is created.
 */
package com.callevex.iframe.web.config.mybatis;

import com.baomidou.mybatisplus.autoconfigure.MybatisPlusPropertiesCustomizer;
import com.baomidou.mybatisplus.core.incrementer.IdentifierGenerator;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.callevex.iframe.web.common.config.IFrameProperties;
import com.callevex.iframe.web.common.utils.id.KindId;
import com.callevex.iframe.web.config.mybatis.interceptor.PerformanceInterceptor;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The pattern matches any package named mapper at any depth under com.callevex, so a new module
 * needs no change here as long as it follows that layout.
 */
@Configuration
@MapperScan("com.callevex.**.mapper")
public class MybatisPlusConfiguration {

    @Autowired
    IFrameProperties iFrameProperties;

    /**
     * 关闭logo
     */
    @Bean
    public MybatisPlusPropertiesCustomizer plusPropertiesCustomizer() {
        return plusProperties -> plusProperties.getGlobalConfig().setBanner(false);
    }

    @Bean
    public PerformanceInterceptor performanceInterceptor() {
        PerformanceInterceptor performanceInterceptor = new PerformanceInterceptor();
        performanceInterceptor.setLogSql(iFrameProperties.isLogSql());
        // SQL printing needs both flags. With debug true and printSql false nothing is printed,
        // and printSql true alone does nothing outside debug mode.
        performanceInterceptor.setPrintSql(iFrameProperties.isDebug() && iFrameProperties.isPrintSql());
        performanceInterceptor.setSlowSqlMillis(iFrameProperties.getSlowSqlMillis());
        performanceInterceptor.setLogOnlySlowSql(iFrameProperties.isLogOnlySlowSql());
        return performanceInterceptor;
    }

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        // The pagination inner interceptor is built without a database type, so MyBatis-Plus works
        // out the dialect from the connection.
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // 分页
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor());
        return interceptor;
    }

    @Bean
    public IdentifierGenerator customIdGenerator() {
        // Every entity, whatever its type, gets its ID from KindId.nextId(); the entity argument
        // is not used.
        return (Object entity) -> KindId.nextId();
    }

}
