/*
 * Inserts a user directly with JDBC, then one login log and one operation log dated now and one of
 * each dated ten days ago. These rows are read back through the log page endpoints. Searching by
 * the employee name shows that the name is joined from base_user, and the type, title and date
 * filters narrow the rows. Clearing with daysBefore 5 keeps only the current entries.
 */
package com.callevex.iframe.web.base;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Login and operation log pages, detail and clearing, with the user's name joined from base_user.
 */
class LogViewApiTest extends ApiTestBase {

    @Test
    void viewAndClearLogs() throws Exception {
        // nanoTime serves as a user id unlikely to collide with earlier rows and as the suffix for
        // the name and title.
        long userId = System.nanoTime();
        String empName = "日志员" + userId;
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Ten days in milliseconds is 10 × 24 × 3600 × 1000 = 864,000,000, so old lies ten days
        // before now.
        Timestamp old = new Timestamp(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
        jdbc.update("insert into base_user (user_id, user_name, emp_name) values (?, ?, ?)", userId, "u" + userId, empName);
        for (Timestamp time : new Timestamp[]{now, old}) {
            // Each insert takes its own nanoTime id, so the two rows in each table get distinct
            // keys.
            jdbc.update("insert into base_log_login (log_login_id, user_id, login_type, log_time, successed) values (?, ?, 'LOGIN', ?, 1)",
                    System.nanoTime(), userId, time);
            jdbc.update("insert into base_log_opt (log_opt_id, user_id, opt_title, opt_type, opt_time, successed) values (?, ?, ?, 'SAVE', ?, 1)",
                    System.nanoTime(), userId, "标题" + userId, time);
        }

        JSONArray logins = get("/base/baseLogLogin/page", "search", empName, "loginType", "LOGIN").getJSONObject("data").getJSONArray("rows");
        // Both login rows carry the employee name as loginName, although only user_id was stored
        // in the log.
        assertThat(logins).hasSize(2).allSatisfy(row -> assertThat(((JSONObject) row).getString("loginName")).isEqualTo(empName));
        assertThat(get("/base/baseLogLogin/page", "search", empName, "loginType", "LOGOUT").getJSONObject("data").getJSONArray("rows")).isEmpty();

        // The SAVE type filter together with the name search matches both operation rows.
        JSONArray opts = get("/base/baseLogOpt/page", "search", empName, "type", "SAVE").getJSONObject("data").getJSONArray("rows");
        assertThat(opts).hasSize(2);
        assertThat(opts.getJSONObject(0).getString("operatorName")).isEqualTo(empName);
        // The search also matches the operation title, not only the operator's name.
        assertThat(get("/base/baseLogOpt/page", "search", "标题" + userId).getJSONObject("data").getJSONArray("rows")).hasSize(2);
        // A range that starts and ends today matches only the row stamped now, since the other is
        // ten days older.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(now);
        assertThat(get("/base/baseLogOpt/page", "search", empName, "startTime", today, "endTime", today)
                .getJSONObject("data").getJSONArray("rows")).hasSize(1);
        // Detail is fetched by the id of the first row on the page.
        JSONObject detail = get("/base/baseLogOpt/getById", "id", opts.getJSONObject(0).getLong("logOptId")).getJSONObject("data");
        assertThat(detail.getString("optTitle")).isEqualTo("标题" + userId);

        get("/base/baseLogLogin/clearLog", "daysBefore", 5);
        get("/base/baseLogOpt/clearLog", "daysBefore", 5);
        // After clearing entries older than 5 days, the 10-day-old login row is gone and the
        // current one remains: 1.
        assertThat(jdbc.queryForObject("select count(*) from base_log_login where user_id = ?", Long.class, userId)).isEqualTo(1);
        // Only the current operation row is newer than old, so this counts the one kept by the
        // clear.
        assertThat(jdbc.queryForObject("select count(*) from base_log_opt where user_id = ? and opt_time > ?", Long.class, userId, old)).isEqualTo(1);
    }
}
