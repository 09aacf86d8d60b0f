/*
 * Registers a Sa-Token interceptor on all request paths that rejects requests without a logged-in
 * session, except paths in the built-in exclusion list plus any configured white list.
 */
package com.callevex.iframe.web.config.satoken;

import cn.dev33.satoken.interceptor.SaInterceptor;
import cn.dev33.satoken.stp.StpUtil;
import cn.hutool.core.collection.CollUtil;

import com.callevex.iframe.web.common.config.IFrameProperties;
import com.callevex.iframe.web.common.consts.AuthConst;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Sa-Token全局配置，注册Sa-Token的拦截器，打开注解式鉴权功能
 */
@Configuration
public class SaTokenConfiguration
    implements WebMvcConfigurer
{

  @Autowired
  private IFrameProperties iFrameProperties;

  @Override
  public void addInterceptors(InterceptorRegistry registry)
  {
    // A new list is built here so that appending white-list entries leaves the AuthConst constant
    // unchanged.
    List<String> excludePath = CollUtil.newArrayList(AuthConst.EXCLUDE_PATH);

    // A null or empty white list leaves only the built-in exclusions.
    if (CollUtil.isNotEmpty(iFrameProperties.getWhiteList()))
    {
      CollUtil.addAll(excludePath, iFrameProperties.getWhiteList());
    }

    // 注册注解拦截器，并排除不需要注解鉴权的接口地址
    registry.addInterceptor(new SaInterceptor(handle -> StpUtil.checkLogin())).addPathPatterns("/**")
        .excludePathPatterns(excludePath);
  }

}
