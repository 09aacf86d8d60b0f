/*
 * Checks the license on each MVC request before its handler runs, except on a non-Linux host with
 * the dev profile active. A fresh verifier is built for each request. On failure a JSON error is
 * written and the request goes no further.
 */
package com.callevex.iframe.web.base.interceptor;

import com.alibaba.fastjson2.JSON;
import com.callevex.iframe.web.base.config.LicenseVerify;
import com.callevex.iframe.web.base.runner.LicenseInstallRunner;
import com.callevex.iframe.web.common.pojo.JsonResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.springframework.core.env.Environment;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 拦截器
 */
@AllArgsConstructor
public class LicenseCheckInterceptor implements HandlerInterceptor {

    private final Environment environment;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // The profile is compared as a whole string, so an active list such as "dev,local" does
        // not count as dev and the check still runs.
        String env = environment.getProperty("spring.profiles.active");
        if (LicenseInstallRunner.isLocalDev() && "dev".equals(env)) {
            return true;
        }

        LicenseVerify licenseVerify = new LicenseVerify();

        // 校验证书是否有效
        boolean verifyResult = licenseVerify.verify();

        if (verifyResult) {
            return true;
        } else {
            response.setCharacterEncoding("utf-8");
            response.getWriter().write(JSON.toJSONString(JsonResult.ERROR().msg("您的证书无效，请核查服务器是否取得授权或重新申请证书！")));
            // Returning false keeps the handler from running; the JSON written above is the whole
            // response body.
            return false;
        }
    }
}
