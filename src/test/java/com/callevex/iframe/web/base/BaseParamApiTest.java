/*
 * Drives the parameter endpoints through a full life cycle for a uniquely coded parameter, then
 * checks the refusals and the protection of the embedded APP_DEFAULT_PASSWORD parameter. Changes
 * to that shared parameter are undone in finally blocks so that later tests see its original
 * value.
 */
package com.callevex.iframe.web.base;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * System parameters through /base/baseParam.
 */
class BaseParamApiTest extends ApiTestBase {

    @Test
    void manageParam() throws Exception {
        // A nano-time suffix keeps the code unique across runs against the same database.
        String code = "T_PARAM_" + System.nanoTime();
        // The expected row shows that a posted group is not stored and that default_value takes
        // the first value.
        JSONObject saved = post("/base/baseParam/save", Map.of("paramCode", code, "paramName", "测试参数", "paramValue", "v1",
                "paramGroup", "ignored")).getJSONObject("data");
        assertThat(saved.getLong("paramId")).isNotNull();
        assertThat(jdbc.queryForMap("select param_group, default_value, embed from base_param where param_code = ?", code))
                .containsEntry("param_group", null).containsEntry("default_value", "v1").containsEntry("embed", 0);

        // The search term is the unique code, so exactly one row is expected.
        JSONArray rows = get("/base/baseParam/page", "search", code, "current", 1, "size", 10).getJSONObject("data").getJSONArray("rows");
        assertThat(rows).hasSize(1);
        assertThat(rows.getJSONObject(0).getString("paramCode")).isEqualTo(code);

        // The paged search hides embedded parameters, while the group list below still returns
        // them.
        assertThat(get("/base/baseParam/page", "search", "APP_DEFAULT_PASSWORD").getJSONObject("data").getJSONArray("rows")).isEmpty();
        JSONArray group = get("/base/baseParam/list", "paramGroup", "通用参数").getJSONArray("data");
        assertThat(group).extracting(p -> ((JSONObject) p).getString("paramCode")).contains("APP_DEFAULT_PASSWORD").doesNotContain(code);
        assertThat(get("/base/baseParam/getParamGroup").getJSONArray("data"))
                .contains(JSONObject.of("key", "通用参数", "tab", "通用参数"));

        // editBaseParam takes code and value pairs rather than whole parameter objects.
        assertThat(post("/base/baseParam/editBaseParam", List.of(Map.of("code", code, "value", "v2"))).getBoolean("success")).isTrue();
        assertThat(get("/base/baseParam/getParamByCode", "paramCode", code).getJSONObject("data").getString("paramValue")).isEqualTo("v2");

        assertThat(get("/base/baseParam/deleteById", "id", saved.getLong("paramId")).getBoolean("success")).isTrue();
        assertThat(jdbc.queryForObject("select count(*) from base_param where param_code = ?", Long.class, code)).isZero();
    }

    @Test
    void refusals() throws Exception {
        String code = "T_DUP_" + System.nanoTime();
        // The first save creates the code; the second save with the same code must be refused.
        post("/base/baseParam/save", Map.of("paramCode", code, "paramValue", "a"));
        JSONObject dup = post("/base/baseParam/save", Map.of("paramCode", code, "paramValue", "b"));
        assertThat(dup.getBoolean("success")).isFalse();
        assertThat(dup.getString("msg")).isEqualTo("参数编码已存在");

        // The embedded row is read first so its value can be restored and compared afterwards.
        Map<String, Object> embedded = jdbc.queryForMap("select param_id, param_value from base_param where param_code = 'APP_DEFAULT_PASSWORD'");
        Long id = (Long) embedded.get("param_id");
        assertThat(get("/base/baseParam/deleteById", "id", id).getString("msg")).isEqualTo("内置参数不可删除");
        try {
            // Saving an embedded row that still carries embed = 1 is accepted, but the stored row
            // shows that only the value changed and the code stayed.
            assertThat(post("/base/baseParam/save", Map.of("paramId", id, "paramCode", "OTHER", "paramValue", "changed", "embed", 1))
                    .getBoolean("success")).isTrue();
            assertThat(jdbc.queryForMap("select param_code, param_value from base_param where param_id = ?", id))
                    .containsEntry("param_code", "APP_DEFAULT_PASSWORD").containsEntry("param_value", "changed");
        } finally {
            // Restores the original value even if an assertion above fails.
            post("/base/baseParam/editBaseParam", List.of(Map.of("code", "APP_DEFAULT_PASSWORD", "value", embedded.get("param_value"))));
        }
        // With embed sent as 0, the save is refused and the value is left as it was.
        assertThat(post("/base/baseParam/save", Map.of("paramId", id, "paramCode", "APP_DEFAULT_PASSWORD", "paramValue", "other", "embed", 0))
                .getString("msg")).isEqualTo("内置参数不可修改");
        assertThat(jdbc.queryForObject("select param_value from base_param where param_id = ?", String.class, id))
                .isEqualTo(embedded.get("param_value"));
        // No parameter has id -1, so a not-found message is expected.
        assertThat(get("/base/baseParam/deleteById", "id", -1).getString("msg")).isEqualTo("参数不存在");
    }

    @Test
    void editedDefaultPasswordAppliesAtOnce() throws Exception {
        String old = jdbc.queryForObject("select param_value from base_param where param_code = 'APP_DEFAULT_PASSWORD'", String.class);
        String password = "pw" + System.nanoTime();
        String userName = "dp" + System.nanoTime();
        try {
            // Sets a fresh default password, creates a user without a password, and logs in with
            // the new default; this shows the edited value is used at once without a restart.
            post("/base/baseParam/editBaseParam", List.of(Map.of("code", "APP_DEFAULT_PASSWORD", "value", password)));
            assertThat(post("/base/baseUser/save", Map.of("userName", userName, "empName", "默认密码", "userType", "EMP",
                    "userStatus", "NORMAL")).getBoolean("success")).isTrue();
            assertThat(login(userName, password).getBoolean("success")).isTrue();
        } finally {
            // Puts the old default back so other tests are not affected.
            post("/base/baseParam/editBaseParam", List.of(Map.of("code", "APP_DEFAULT_PASSWORD", "value", old)));
        }
    }
}
