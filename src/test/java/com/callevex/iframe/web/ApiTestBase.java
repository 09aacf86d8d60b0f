/*
 * Base for the HTTP tests: it boots the full application with the licence auto-configuration
 * excluded, logs in as root before every test, and sends requests through MockMvc with the session
 * token in the satoken header. Responses are parsed as JSON objects, and the ok helper asserts
 * code 200 before returning data. The JdbcTemplate lets tests set up and check rows directly, and
 * awaitCount polls for rows that listeners write asynchronously.
 */
package com.callevex.iframe.web;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframeActuatorApplication;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import java.nio.charset.StandardCharsets;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Starts the whole program as its start class joins it, behind the licence check, logs in as root
 * and calls the HTTP endpoints.
 */
@SpringBootTest(classes = iframeActuatorApplication.class,
        properties = "spring.autoconfigure.exclude=com.callevex.iframe.web.base.LicenseAutoConfiguration")
@AutoConfigureMockMvc
public abstract class ApiTestBase {

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    /**
     * The root credentials come from the application's own configuration, so the tests use
     * whatever root account that configuration sets up.
     */
    @Value("${iframe.root-name}")
    protected String rootName;

    @Value("${iframe.root-password}")
    protected String rootPassword;

    /**
     * Replaced before each test; a test may overwrite it with a fresh login.
     */
    protected String token;

    @BeforeEach
    void loginAsRoot() throws Exception {
        token = login(rootName, rootPassword).getJSONObject("data").getString("tokenValue");
    }

    protected JSONObject login(String name, String password) throws Exception {
        return call(MockMvcRequestBuilders.post("/auth/login").contentType(MediaType.APPLICATION_JSON)
                .content(JSON.toJSONString(new JSONObject().fluentPut("loginName", name).fluentPut("loginPassword", password))));
    }

    /** GET with query parameters given as name, value pairs. */
    protected JSONObject get(String url, Object... params) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.get(url);
        // Parameters must come in pairs; an odd count makes the last name read past the array and
        // throw.
        for (int i = 0; i < params.length; i += 2) {
            request.param(String.valueOf(params[i]), String.valueOf(params[i + 1]));
        }
        return call(request.header("satoken", token));
    }

    /** POST with a JSON body. */
    protected JSONObject post(String url, Object body) throws Exception {
        return call(MockMvcRequestBuilders.post(url).header("satoken", token)
                .contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)));
    }

    protected JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
        // The HTTP status is not checked, and the body is read as UTF-8 so that Chinese messages
        // compare correctly.
        String body = mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JSON.parseObject(body);
    }

    protected static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        // Builds an object from alternating keys and values; unlike Map.of it accepts null values.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** The data of an answer that must have succeeded. */
    protected static <T> T ok(JSONObject r) {
        // On failure the whole response is shown in the message, so a refusal's msg appears in the
        // test report.
        assertThat(r.getInteger("code")).as(r.toString()).isEqualTo(200);
        // The cast is unchecked, so the caller's declared type decides what the data is taken to
        // be.
        return (T) r.get("data");
    }

    /** Waits for rows written by asynchronous listeners. */
    protected long awaitCount(String sql, long atLeast, Object... args) throws InterruptedException {
        long count = 0;
        // Polls at most 50 times with 100 ms pauses, about five seconds, and stops as soon as the
        // count is reached.
        for (int i = 0; i < 50 && count < atLeast; i++) {
            count = jdbc.queryForObject(sql, Long.class, args);
            if (count < atLeast) {
                Thread.sleep(100);
            }
        }
        // Returns the last count even when it never reached atLeast, so callers must assert on the
        // result.
        return count;
    }
}
