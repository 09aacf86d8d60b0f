/*
 * Drives the report catalogue, the group tree, the dictionary sync and the login bridge through
 * the base class's REST helpers. Outcomes are checked both in the program's tables and in the
 * report engine's jimu_* tables. Saving a report writes an engine report row keyed by the same id,
 * so the tests read it back with String.valueOf(reportId). Names carry a nanoTime suffix so each
 * run works on fresh rows. Engine endpoints under /jmreport are reached through MockMvc, with the
 * login token sent as a header or as a parameter.
 */
package com.callevex.iframe.web.report;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;
import com.callevex.iframe.web.report.provider.JimuReportTokenService;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;

import org.jeecg.modules.jmreport.api.JmReportTokenServiceI;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The report catalogue and groups (/des/desReport, /des/desReportGroup), the dictionary sync into the
 * report engine and its login bridge.
 */
class ReportApiTest extends ApiTestBase {

    /**
     * The service the engine asks for a token's user variables and roles; loginBridge calls it
     * directly.
     */
    @Autowired
    private JimuReportTokenService jimuReportTokenService;

    /**
     * A null pid saves a top-level group, and the generated groupId is returned.
     */
    private Long saveGroup(String name, Long pid) throws Exception {
        JSONObject body = new JSONObject().fluentPut("groupName", name).fluentPut("groupPid", pid).fluentPut("ordNo", 1);
        return post("/des/desReportGroup/save", body).getJSONObject("data").getLong("groupId");
    }

    @Test
    void reportCatalogue() throws Exception {
        String name = "报表" + System.nanoTime();
        Long groupId = saveGroup("分组" + System.nanoTime(), null);
        Long childId = saveGroup("子分组" + System.nanoTime(), groupId);
        // Removing the default data source first shows that the report save writes it again, and
        // the engine query below needs it.
        jdbc.update("delete from jimu_report_data_source where id = 'default'");
        JSONObject saved = post("/des/desReport/save", Map.of("reportName", name, "reportType", "DATA", "groupId", childId))
                .getJSONObject("data");
        Long reportId = saved.getLong("reportId");
        // The engine report id is the catalogue id as a string, and type DATA is stored in
        // jimu_report as datainfo.
        assertThat(saved.getString("jimuReportId")).isEqualTo(String.valueOf(reportId));
        assertThat(jdbc.queryForMap("select name, type, del_flag from jimu_report where id = ?", String.valueOf(reportId)))
                .containsEntry("name", name).containsEntry("type", "datainfo").containsEntry("del_flag", 0);
        // the engine's own SQL parse reads the program's tables through the default data source the save wrote
        JSONObject parsed = call(MockMvcRequestBuilders.post("/jmreport/queryFieldBySql").header("satoken", token)
                .contentType(MediaType.APPLICATION_JSON).content("{\"sql\": \"select dict_code from base_dict\", \"dbSource\": \"default\"}"));
        // The whole response is put into the failure message, so a failed parse shows the engine's
        // reply.
        assertThat(parsed.getBoolean("success")).as(parsed.toString()).isTrue();
        assertThat(parsed.getJSONObject("result").getJSONArray("fieldList")).extracting(f -> ((JSONObject) f).getString("fieldName"))
                .contains("dict_code");

        assertThat(get("/des/desReport/getById", "reportId", reportId).getJSONObject("data").getString("reportName")).isEqualTo(name);
        // The page is queried by the parent group while the report lives in its child, so paging
        // covers subgroups, and containsExactly shows it is the only report there.
        JSONArray rows = get("/des/desReport/page", "groupId", groupId, "current", 1, "size", 10).getJSONObject("data").getJSONArray("rows");
        assertThat(rows).extracting(r -> ((JSONObject) r).getLong("reportId")).containsExactly(reportId);
        assertThat(get("/des/desReport/getReportList").getJSONArray("data"))
                .extracting(r -> ((JSONObject) r).getString("reportName")).contains(name);

        // renaming keeps the one engine report in step
        post("/des/desReport/save", Map.of("reportId", reportId, "reportName", name + "b", "reportType", "CHART", "groupId", childId));
        // The type CHART is stored as chartinfo.
        assertThat(jdbc.queryForMap("select name, type from jimu_report where id = ?", String.valueOf(reportId)))
                .containsEntry("name", name + "b").containsEntry("type", "chartinfo");

        // a group with reports beneath it is kept
        JSONObject refused = get("/des/desReportGroup/deleteById", "groupId", groupId);
        assertThat(refused.getBoolean("success")).isFalse();
        assertThat(refused.getString("msg")).isEqualTo("请先删除该分组下的报表，再删除分组！");

        // Deleting the report removes its des_report row and leaves the groups in place.
        assertThat(get("/des/desReport/deleteById", "reportId", reportId).getBoolean("success")).isTrue();
        assertThat(jdbc.queryForObject("select count(*) from des_report where report_id = ?", Long.class, reportId)).isZero();
    }

    @Test
    void reportGroups() throws Exception {
        String name = "分组" + System.nanoTime();
        Long groupId = saveGroup(name, null);
        Long childId = saveGroup(name + "-子", groupId);

        // The new group is searched for among the tree's top-level nodes, and its children must be
        // exactly the one child saved.
        JSONObject root = get("/des/desReportGroup/tree").getJSONArray("data").stream().map(o -> (JSONObject) o)
                .filter(g -> g.getLong("groupId").equals(groupId)).findFirst().orElseThrow();
        assertThat(root.getJSONArray("children")).extracting(c -> ((JSONObject) c).getLong("groupId")).containsExactly(childId);
        assertThat(get("/des/desReportGroup/getById", "groupId", childId).getJSONObject("data").getLong("groupPid")).isEqualTo(groupId);

        // With no reports beneath it, deleting the parent succeeds and removes the child group
        // too.
        assertThat(get("/des/desReportGroup/deleteById", "groupId", groupId).getBoolean("success")).isTrue();
        assertThat(jdbc.queryForObject("select count(*) from des_report_group where group_id in (?, ?)", Long.class, groupId, childId))
                .isZero();
        // A second delete of the now-missing id fails with a different message than the one for a
        // group that holds reports.
        assertThat(get("/des/desReportGroup/deleteById", "groupId", groupId).getString("msg")).isEqualTo("报表分组不能为空！");
    }

    @Test
    void dictionarySync() throws Exception {
        // The sync writes each program dictionary into jimu_dict under the same id, so dictId is
        // the base_dict id as text.
        assertThat(get("/des/desReport/syncDict").getBoolean("success")).isTrue();
        String dictId = String.valueOf(jdbc.queryForObject("select dict_id from base_dict where dict_code = 'DesReportType'", Long.class));
        assertThat(jdbc.queryForObject("select dict_code from jimu_dict where id = ?", String.class, dictId)).isEqualTo("DesReportType");
        // Items keep the program's order through sort_order.
        assertThat(jdbc.queryForList("select item_value from jimu_dict_item where dict_id = ? order by sort_order", String.class, dictId))
                .containsExactly("DATA", "CHART", "PRINT");

        // the report engine's own dictionary lookup finds the synced items
        JSONObject found = call(MockMvcRequestBuilders.get("/jmreport/form/getDictList").param("dictCode", "DesReportType")
                .param("pageNo", "1").param("pageSize", "10").param("queryAll", "false").header("satoken", token));
        // The engine's lookup returns each item's display text, checked here against one item
        // label.
        assertThat(found.getJSONArray("result")).extracting(i -> ((JSONObject) i).getString("text")).contains("图形报表");

        // a second sync puts a changed dictionary back and drops items the program does not have
        jdbc.update("update jimu_dict set dict_name = 'changed' where id = ?", dictId);
        // One field is changed and an extra item is added, so the next sync must both overwrite
        // and delete.
        jdbc.update("insert into jimu_dict_item (id, dict_id, item_value, status) values (?, ?, 'STALE', 1)", "stale" + System.nanoTime(), dictId);
        get("/des/desReport/syncDict");
        assertThat(jdbc.queryForObject("select dict_name from jimu_dict where id = ?", String.class, dictId)).isEqualTo("报表类型");
        // Three items remain, so the STALE row is gone.
        assertThat(jdbc.queryForList("select item_value from jimu_dict_item where dict_id = ?", String.class, dictId)).hasSize(3);
    }

    /**
     * Requests the engine's report list page with the token as the satoken query parameter, or
     * with none when tokenValue is null, and returns the raw body decoded as UTF-8.
     */
    private String jmreportList(String tokenValue) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.get("/jmreport/list");
        if (tokenValue != null) {
            request.param("satoken", tokenValue);
        }
        return mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    @Test
    void loginBridge() throws Exception {
        // A valid token gets the HTML page, while a missing or unknown token gets the engine's
        // error text.
        assertThat(jmreportList(token)).startsWith("<!DOCTYPE html>");
        assertThat(jmreportList(null)).contains("Token校验失败");
        assertThat(jmreportList("no-such-token")).contains("Token校验失败");

        // the user variables the engine fills report expressions with
        assertThat(jimuReportTokenService.getUserInfo(token)).containsEntry(JmReportTokenServiceI.SYS_USER_CODE, rootName)
                .containsEntry(JmReportTokenServiceI.SYS_DATE, LocalDate.now().toString());

        // only the built-in root gets the engine's admin role
        assertThat(jimuReportTokenService.getRoles(token)).containsExactly("admin");
        // A freshly saved EMP user logs in with the default password the save returns and gets no
        // engine roles.
        String userName = "jm" + System.nanoTime();
        String password = this.<JSONObject>ok(post("/base/baseUser/save", obj("userName", userName, "empName", userName, "userType", "EMP",
                "userStatus", "NORMAL"))).getString("defPassword");
        assertThat(jimuReportTokenService.getRoles(login(userName, password).getJSONObject("data").getString("tokenValue"))).isEmpty();

        // The endpoint returns a one-element list describing the current user, here the root user.
        JSONArray user = get("/des/jmCustomApi/getLoginUser").getJSONArray("data");
        assertThat(user).hasSize(1);
        assertThat(user.getJSONObject(0).getString("name")).isEqualTo("超级管理员");
    }
}
