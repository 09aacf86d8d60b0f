/*
 * Wires MyBatis-Plus into the Spring application. It scans mapper interfaces under matching
 * packages and turns off the startup banner. It builds the SQL performance interceptor from
 * IFrameProperties, registers a pagination interceptor unless the context already has one, and
 * supplies entity primary keys from KindId. It also adds the page request resolver to Spring MVC,
 * so that controller parameters can be turned into MyBatis-Plus page objects.
 */
package com.callevex.iframe.web.config.mybatis;

import com.baomidou.mybatisplus.autoconfigure.MybatisPlusPropertiesCustomizer;
import com.baomidou.mybatisplus.core.incrementer.IdentifierGenerator;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.callevex.iframe.web.common.config.IFrameProperties;
import com.callevex.iframe.web.common.utils.id.KindId;
import com.callevex.iframe.web.config.mybatis.interceptor.PerformanceInterceptor;
import com.callevex.iframe.web.config.mvc.resolver.PageRequestHandlerMethodArgumentResolver;

import java.util.List;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@MapperScan(value = {"com.callevex.**.mapper"})
public class MybatisPlusConfiguration implements WebMvcConfigurer {

    @Autowired
    IFrameProperties iFrameProperties;

    /**
     * 关闭启动时的banner输出
     */
    @Bean
    public MybatisPlusPropertiesCustomizer plusPropertiesCustomizer() {
        return plusProperties -> plusProperties.getGlobalConfig().setBanner(false);
    }

    @Bean
    public PerformanceInterceptor performanceInterceptor() {
        PerformanceInterceptor performanceInterceptor = new PerformanceInterceptor();
        // Every interceptor setting is copied once, when the bean is created, so later changes to
        // IFrameProperties do not reach this interceptor.
        performanceInterceptor.setLogSql(iFrameProperties.isLogSql());
        // 仅在debug=true并且配置了打印sql时开启
        performanceInterceptor.setPrintSql(iFrameProperties.isDebug() && iFrameProperties.isPrintSql());
        // The slow-SQL threshold is in milliseconds and comes straight from configuration with no
        // default or range check here.
        performanceInterceptor.setSlowSqlMillis(iFrameProperties.getSlowSqlMillis());
        performanceInterceptor.setLogOnlySlowSql(iFrameProperties.isLogOnlySlowSql());
        return performanceInterceptor;
    }

    @Bean
    @ConditionalOnMissingBean(MybatisPlusInterceptor.class)
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor());
        return interceptor;
    }

    /**
     * 自定义主键策略
     */
    @Bean
    public IdentifierGenerator customIdGenerator() {
        // The entity argument is ignored, so every table draws its keys from the same KindId
        // sequence.
        return entity -> KindId.nextId();
    }

    /**
     * MP分页插件的请求参数转换器
     */
    @Bean
    public PageRequestHandlerMethodArgumentResolver pageHandlerMethodArgumentResolver() {
        return new PageRequestHandlerMethodArgumentResolver();
    }

    /**
     * 添加MP分页插件的请求参数转换器
     */
    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
        // Calling the @Bean method here goes through the Spring configuration proxy, so MVC gets
        // the same singleton resolver as the context rather than a second instance.
        argumentResolvers.add(pageHandlerMethodArgumentResolver());
    }
}
