/*
 * Tests the datagrid and page model design endpoints, including export to a file and re-import,
 * copy and delete, plus AuthService menu building for a user whose menus come through a role. The
 * datagrid fixture creates a data model through DesDataModelApiTest.idName, then inserts a form
 * row by SQL. The last test seeds a user, a role, menus, a home page and their links straight into
 * the tables, then calls AuthService in-process, binding a mock request that carries the shared
 * token so switching users can read it.
 */
package com.callevex.iframe.web.design;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;
import com.callevex.iframe.web.base.service.AuthService;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.pojo.MenuRouterVo;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Datagrid models, page models and the user menus that page models mark.
 */
class DesPageDatagridApiTest extends ApiTestBase {

    /**
     * Called directly rather than over HTTP, to inspect the LoginUser it builds.
     */
    @Autowired
    AuthService authService;

    String download(String url, Object id) throws Exception {
        // Both export endpoints are expected to name their attachment with "formModel-". The body
        // is returned as UTF-8 text so it can be sent back as fileContent to import.
        MockHttpServletResponse response = mvc.perform(MockMvcRequestBuilders.get(url).param("ids", String.valueOf(id))
                .header("satoken", token)).andReturn().getResponse();
        assertThat(response.getHeader("Content-Disposition")).contains("formModel-");
        return response.getContentAsString(StandardCharsets.UTF_8);
    }

    long newForm(long modelId, String formCode) {
        // Inserts a minimal non-custom form with an empty config. The id is a nanoTime reading.
        long formId = System.nanoTime();
        jdbc.update("insert into des_form_model (form_id, model_id, form_code, form_name, custom, config_json) values (?, ?, ?, ?, 0, '{}')",
                formId, modelId, formCode, "表单" + formCode);
        return formId;
    }

    @Test
    void datagridModels() throws Exception {
        String table = "t_dg_" + System.nanoTime();
        assertThat(post("/des/desDataModel/save", DesDataModelApiTest.idName(table)).getBoolean("success")).isTrue();
        // The save reply is not used for the id, so the model is found by its unique table name.
        long modelId = jdbc.queryForObject("select model_id from des_data_model where db_table = ?", Long.class, table);
        String formCode = "F" + System.nanoTime();
        long formId = newForm(modelId, formCode);

        String name = "表格" + System.nanoTime();
        // The config sent has buttons [1] and formCode "x". The stored config is checked below to
        // have keyField "id", the real form's code, and an empty buttons list, so the save
        // rewrites these fields.
        JSONObject saved = post("/des/desDatagridModel/save", Map.of("modelId", modelId, "formId", formId, "datagridName", name,
                "configJson", "{\"buttons\":[1],\"formCode\":\"x\"}")).getJSONObject("data");
        JSONObject cfg = JSON.parseObject(jdbc.queryForObject("select config_json from des_datagrid_model where datagrid_id = ?", String.class,
                saved.getLong("datagridId")));
        assertThat(cfg).containsEntry("keyField", "id").containsEntry("formCode", formCode);
        assertThat(cfg.getJSONArray("buttons")).isEmpty();
        assertThat(saved.getString("datagridCode")).startsWith("TABLE");

        // Without a formId, the returned config gains modelId and loses formCode altogether.
        JSONObject plain = post("/des/desDatagridModel/save", Map.of("modelId", modelId, "datagridName", name + "b", "configJson",
                "{\"formCode\":\"x\"}")).getJSONObject("data");
        assertThat(JSON.parseObject(plain.getString("configJson"))).containsEntry("modelId", modelId).doesNotContainKey("formCode");

        // The search key is a prefix of both names, name and name plus "b", so it returns 2 rows.
        JSONArray rows = get("/des/desDatagridModel/page", "searchKey", name, "current", 1, "size", 10).getJSONObject("data").getJSONArray("rows");
        assertThat(rows).hasSize(2);
        assertThat(rows).extracting(r -> ((JSONObject) r).getString("formName")).contains("表单" + formCode);
        assertThat(rows.getJSONObject(0).getString("modelName")).isEqualTo("模型" + table);
        assertThat(get("/des/desDatagridModel/getById", "datagridId", saved.getLong("datagridId")).getJSONObject("data")
                .getString("datagridName")).isEqualTo(name);

        // Exports both grids to one file and imports it back.
        String file = download("/des/desDatagridModel/export", saved.getLong("datagridId") + "," + plain.getLong("datagridId"));
        assertThat(post("/des/desDatagridModel/import", Map.of("fileContent", file)).getBoolean("success")).isTrue();
        assertThat(get("/des/desDatagridModel/copy", "id", saved.getLong("datagridId")).getJSONObject("data").getString("datagridName"))
                .isEqualTo(name + "_copy");
        // The import made a second row with the same name but its own code, giving 2 distinct
        // codes for that name. The copy is named with "_copy" and is not counted here.
        assertThat(jdbc.queryForObject("select count(distinct datagrid_code) from des_datagrid_model where datagrid_name = ?", Long.class, name))
                .isEqualTo(2);

        get("/des/desDatagridModel/deleteById", "datagridId", plain.getLong("datagridId"));
        assertThat(jdbc.queryForObject("select count(*) from des_datagrid_model where datagrid_id = ?", Long.class, plain.getLong("datagridId"))).isZero();
    }

    @Test
    void pageModels() throws Exception {
        String name = "页面" + System.nanoTime();
        // A PAGE model linked to menu 5. Its code is generated with the "PAGE" prefix.
        assertThat(post("/des/desPageModel/save", Map.of("pageName", name, "pageType", "PAGE", "menuId", 5)).getBoolean("success")).isTrue();
        Map<String, Object> row = jdbc.queryForMap("select page_id, page_code, menu_id from des_page_model where page_name = ?", name);
        assertThat((String) row.get("page_code")).startsWith("PAGE");
        assertThat(post("/des/desPageModel/save", Map.of("pageName", name, "pageType", "PAGE")).getString("msg")).contains("已存在");
        // A save flagged with embed 1 is refused.
        assertThat(post("/des/desPageModel/save", Map.of("pageName", name + "x", "embed", 1)).getString("msg")).contains("不可修改");

        JSONObject page = get("/des/desPageModel/getById", "id", row.get("page_id")).getJSONObject("data");
        assertThat(page.getString("pageName")).isEqualTo(name);
        assertThat(get("/des/desPageModel/getByCode", "pageCode", row.get("page_code")).getJSONObject("data").getLong("pageId"))
                .isEqualTo(row.get("page_id"));
        assertThat(get("/des/desPageModel/page", "searchKey", name, "current", 1, "size", 10).getJSONObject("data").getJSONArray("rows")).hasSize(1);

        // a modal page drops its menu on update
        page.put("pageType", "MODAL");
        assertThat(post("/des/desPageModel/save", page).getBoolean("success")).isTrue();
        assertThat(jdbc.queryForObject("select menu_id from des_page_model where page_name = ?", Long.class, name)).isNull();

        // Renames the exported entry and removes pageId so that the import inserts a new row
        // instead of matching the existing one. The new row receives its own code starting with
        // "FORM".
        JSONArray file = JSON.parseArray(download("/des/desPageModel/export", row.get("page_id")));
        file.getJSONObject(0).fluentPut("pageName", name + "i").remove("pageId");
        assertThat(post("/des/desPageModel/import", Map.of("fileContent", file.toString())).getBoolean("success")).isTrue();
        assertThat(jdbc.queryForObject("select page_code from des_page_model where page_name = ?", String.class, name + "i"))
                .startsWith("FORM").isNotEqualTo(row.get("page_code"));
        assertThat(get("/des/desPageModel/copy", "id", row.get("page_id")).getJSONObject("data").getString("pageName")).isEqualTo(name + "_copy");

        get("/des/desPageModel/deleteById", "id", row.get("page_id"));
        // After deletion getById still replies, but with null data.
        assertThat(get("/des/desPageModel/getById", "id", row.get("page_id")).get("data")).isNull();
    }

    @Test
    void userMenusThroughRoles() throws Exception {
        long n = System.nanoTime();
        // Every id is an offset of one nanoTime reading, and offsets 4, 5, 8 and 9 serve the link
        // rows, so all rows stay distinct.
        long userId = n, roleId = n + 1, granted = n + 2, other = n + 3, disabled = n + 6, topic = n + 7;
        jdbc.update("insert into base_user (user_id, user_name, emp_name, enabled, deleted) values (?, ?, '菜单用户', 1, 0)", userId, "u" + n);
        jdbc.update("insert into base_role (role_id, role_name, role_type, enabled) values (?, '访客', 'VISITOR', 1)", roleId);
        jdbc.update("insert into base_role_user (role_user_id, role_id, user_id) values (?, ?, ?)", n + 4, roleId, userId);
        // Only granted and disabled get role auths. other is enabled but unauthorised, and
        // disabled is authorised but has enabled 0.
        jdbc.update("insert into base_menu (menu_id, menu_pid, menu_code, menu_name, enabled, ord_no) values (?, 0, ?, '可见', 1, 1), (?, 0, ?, '不可见', 1, 2)",
                granted, "M" + granted, other, "M" + other);
        jdbc.update("insert into base_menu (menu_id, menu_pid, menu_code, menu_name, enabled, ord_no) values (?, 0, ?, '停用', 0, 3)", disabled, "M" + disabled);
        jdbc.update("insert into base_role_auth (role_auth_id, role_id, auth_type, auth_code) values (?, ?, 'MENU', ?), (?, ?, 'MENU', ?)",
                n + 5, roleId, "M" + granted, n + 8, roleId, "M" + disabled);
        jdbc.update("insert into base_homepage (page_id, page_name, page_type, menu_id, page_level) values (?, '专题', 'TOPIC_HOME_PAGE', ?, 1)", topic, granted);
        jdbc.update("insert into base_homepage_role (homepage_role_id, page_id, role_id) values (?, ?, ?)", n + 9, topic, roleId);
        post("/des/desPageModel/save", Map.of("pageName", "菜单页" + n, "pageType", "PAGE", "menuId", granted));
        long pageId = jdbc.queryForObject("select page_id from des_page_model where page_name = ?", Long.class, "菜单页" + n);

        LoginUser user = new LoginUser();
        user.setUserId(userId);
        // The tree holds only granted: other has no auth and disabled is switched off.
        assertThat(authService.userMenuTree(user)).extracting(MenuRouterVo::getMenuId).containsExactly(granted);
        // Fills the roles, the visitor flag from the role's VISITOR type, and the menus. The
        // single menu links to the page model saved for it and to the topic home page granted to
        // the role.
        authService.fillLoginUserInfo(user);
        assertThat(user.getRoleIdList()).containsExactly(roleId);
        assertThat(user.getIsVisitor()).isTrue();
        assertThat(user.getMenus()).hasSize(1);
        assertThat(user.getMenus().get(0).getRelatedPageId()).isEqualTo(pageId);
        assertThat(user.getMenus().get(0).getTopicPageId()).isEqualTo(topic);
        // The MENU auth list still includes the disabled menu's code, even though that menu is
        // missing from the tree.
        assertThat(user.getAuthMap().get("MENU")).containsExactlyInAnyOrder("M" + granted, "M" + disabled);

        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("satoken", token);
        // switchLoginUser works from the current request, so a mock request carrying the token is
        // bound to this thread and reset in finally so that no later code on the thread sees it.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request, new MockHttpServletResponse()));
        try {
            LoginUser switched = authService.switchLoginUser(userId);
            assertThat(switched.isSwitchUser()).isTrue();
            assertThat(switched.getSwitchForm()).isEqualTo(1L);
            assertThat(switched.getMenus()).extracting(MenuRouterVo::getMenuId).containsExactly(granted);
            // Ending the switch returns to the root user, whose MENU auth is the single "ROOT:ALL"
            // entry.
            LoginUser back = authService.endSwitchUser();
            assertThat(back.isRoot()).isTrue();
            assertThat(back.getAuthMap().get("MENU")).isEqualTo(List.of("ROOT:ALL"));
        } finally {
            RequestContextHolder.resetRequestAttributes();
        }
    }
}
