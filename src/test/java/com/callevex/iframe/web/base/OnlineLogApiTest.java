/*
 * Exercises the online log endpoints. It changes the logback root level over HTTP and checks the
 * level on the live LoggerContext. It then finds the iframe entry in the history list and
 * downloads that file, once with the token and once without. The level change is undone in a
 * finally block, so a failed assertion still restores the original root level for later tests.
 */
package com.callevex.iframe.web.base;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Log level and log files through /base/onlinelog.
 */
class OnlineLogApiTest extends ApiTestBase {

    @Test
    void levelListAndDownload() throws Exception {
        // The cast only works when logback is the SLF4J binding; reading the level straight from
        // logback confirms the endpoint really changed it.
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        Level before = context.getLogger("ROOT").getLevel();
        try {
            assertThat(get("/base/onlinelog/changeRootLevel", "level", "WARN").getBoolean("success")).isTrue();
            assertThat(context.getLogger("ROOT").getLevel()).isEqualTo(Level.WARN);
        } finally {
            get("/base/onlinelog/changeRootLevel", "level", before.toString());
        }

        JSONObject current = get("/base/onlinelog/hisLogList").getJSONArray("data").stream().map(JSONObject.class::cast)
                .filter(f -> "iframe".equals(f.getString("fileName"))).findFirst().orElseThrow();
        MockHttpServletResponse file = mvc.perform(MockMvcRequestBuilders.get("/base/onlinelog/download").header("satoken", token)
                .param("file", current.getString("filePath"))).andReturn().getResponse();
        assertThat(file.getHeader("Content-Disposition")).startsWith("attachment").contains("iframe.log");
        assertThat(file.getContentAsByteArray()).isNotEmpty();
        // The same request without the satoken header must not return an attachment, which shows
        // that the download requires a login token.
        assertThat(mvc.perform(MockMvcRequestBuilders.get("/base/onlinelog/download").param("file", current.getString("filePath")))
                .andReturn().getResponse().getHeader("Content-Disposition")).isNull();
    }
}
