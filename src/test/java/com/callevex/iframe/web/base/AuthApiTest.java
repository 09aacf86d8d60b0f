/*
 * Covers the login endpoint's success and refusal answers, the logout endpoint, and the rows they
 * leave in base_log_login, which are written asynchronously and so are awaited.
 */
package com.callevex.iframe.web.base;

import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Login and logout through /auth, with their base_log_login rows.
 */
class AuthApiTest extends ApiTestBase {

    /**
     * User 1 is taken to be root; the time bound keeps rows from earlier runs out of the count.
     */
    private static final String LOG_ROWS = "select count(*) from base_log_login where user_id = 1 and login_type = ? and successed = 1 and log_time >= ?";

    @Test
    void loginAndLogoutWriteLoginLog() throws Exception {
        // Starts one second early so that a small gap between the test clock and the database time
        // does not drop the new row.
        Timestamp start = new Timestamp(System.currentTimeMillis() - 1000);
        JSONObject login = login(rootName, rootPassword);
        assertThat(login.getBoolean("success")).isTrue();
        // The test uses this session's token, so the logout below ends the session that was just
        // logged.
        token = login.getJSONObject("data").getString("tokenValue");
        assertThat(awaitCount(LOG_ROWS, 1, "LOGIN", start)).isPositive();

        assertThat(get("/auth/logout").getBoolean("success")).isTrue();
        assertThat(awaitCount(LOG_ROWS, 1, "LOGOUT", start)).isPositive();
        // the token no longer opens the endpoints
        assertThat(get("/base/baseParam/getParamGroup").getInteger("code")).isEqualTo(401);
    }

    @Test
    void refusals() throws Exception {
        Timestamp start = new Timestamp(System.currentTimeMillis() - 1000);
        // A wrong password must answer with the shared "账号或密码错误" message and leave a failed log
        // row carrying the same text.
        JSONObject wrong = login(rootName, rootPassword + "x");
        assertThat(wrong.getBoolean("success")).isFalse();
        assertThat(wrong.getString("msg")).isEqualTo("账号或密码错误");
        assertThat(awaitCount("select count(*) from base_log_login where successed = 0 and log_result = '账号或密码错误' and log_time >= ?",
                1, start)).isPositive();
        // A blank login name is refused with its own message before any password check.
        assertThat(login("", "x").getString("msg")).isEqualTo("登录名不能为空");

        // Sent without the satoken header, so the response is the 401 refusal.
        JSONObject noToken = call(MockMvcRequestBuilders.get("/base/baseParam/getParamGroup"));
        assertThat(noToken.getBoolean("success")).isFalse();
        assertThat(noToken.getInteger("code")).isEqualTo(401);
    }
}
