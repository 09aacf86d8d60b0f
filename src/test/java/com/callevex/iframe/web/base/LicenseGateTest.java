/*
 * Checks the licence gate while no licence is installed. A standalone MockMvc wraps the real
 * parameter controller with a new LicenseCheckInterceptor, and the save request through it must
 * return a failure result and write no base_param row. The test then points licence installation
 * at an empty temporary directory and expects install to return null and verify to return false.
 */
package com.callevex.iframe.web.base;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;
import com.callevex.iframe.web.base.config.LicenseVerify;
import com.callevex.iframe.web.base.config.LicenseVerifyParam;
import com.callevex.iframe.web.base.controller.BaseParamController;
import com.callevex.iframe.web.base.interceptor.LicenseCheckInterceptor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * With no licence installed, the licence interceptor refuses requests and installing yields nothing.
 */
class LicenseGateTest extends ApiTestBase {

    @Autowired
    BaseParamController controller;

    @Autowired
    Environment environment;

    @Test
    void refusesWithoutLicence(@TempDir Path dir) throws Exception {
        // standaloneSetup does not use the application's own MVC configuration, so the interceptor
        // added here is the only one in front of the controller.
        MockMvc gated = MockMvcBuilders.standaloneSetup(controller).addInterceptors(new LicenseCheckInterceptor(environment)).build();
        // The nanoTime suffix gives a parameter code that no earlier row can already have.
        String code = "T_LIC_" + System.nanoTime();
        // The response is read as UTF-8 so the message prefix can be compared as text.
        String body = gated.perform(MockMvcRequestBuilders.post("/base/baseParam/save").contentType(MediaType.APPLICATION_JSON)
                .content(JSON.toJSONString(Map.of("paramCode", code, "paramValue", "x"))))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        JSONObject result = JSON.parseObject(body);
        assertThat(result.getBoolean("success")).isFalse();
        assertThat(result.getString("msg")).startsWith("您的证书无效");
        // The refused request must not reach the controller, so the unique code is absent from
        // base_param.
        assertThat(jdbc.queryForObject("select count(*) from base_param where param_code = ?", Long.class, code)).isZero();

        LicenseVerifyParam param = new LicenseVerifyParam();
        param.setSubject("license");
        param.setPublicAlias("publicCert");
        param.setStorePass("public_password1234");
        // Both paths lie in the empty TempDir, so neither the licence file nor the keystore
        // exists.
        param.setLicensePath(dir.resolve("license.lic").toString());
        param.setPublicKeysStorePath(dir.resolve("publicCerts.keystore").toString());
        // Each call uses a new LicenseVerify instance, so verify sees nothing carried over from
        // install.
        assertThat(new LicenseVerify().install(param)).isNull();
        assertThat(new LicenseVerify().verify()).isFalse();
    }
}
