/*
 * Drives the home page and home page component endpoints over HTTP and checks each result twice,
 * once in the JSON reply and once in the tables through jdbc. Each test creates its own rows named
 * with a run-unique suffix, reads them back by id, by search and by list, edits them, and ends by
 * deleting them and confirming that no row remains.
 */
package com.callevex.iframe.web.base;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Home pages, their roles and home page components.
 */
class HomepageApiTest extends ApiTestBase {

    /**
     * Base-36 form of the nanosecond clock, for example 46656 becomes "1000". It is appended to
     * names and paths so that searches expecting exactly one hit do not match rows left by earlier
     * runs.
     */
    private final String n = Long.toString(System.nanoTime(), 36);

    @Test
    void homepages() throws Exception {
        // Saved as a level-2 system home page with menu id 9. The read below expects menuId to
        // come back null, so for this type and level the menu id is not kept.
        JSONObject page = ok(post("/base/baseHomepage/save", obj("pageName", "首页" + n, "pageType", "SYS_HOME_PAGE",
                "menuId", 9, "pageLevel", 2, "pageConfigJson", "{\"a\":1}")));
        long pageId = page.getLong("pageId");
        // No pageCode is sent, so the code comes from the save and is only checked for its "HP"
        // prefix.
        assertThat(page.getString("pageCode")).startsWith("HP");
        // Backdates modify_time by SQL so the year check after the next save can show that the
        // edit set the time again.
        jdbc.update("update base_homepage set modify_time = '2000-01-01' where page_id = ?", pageId);
        JSONObject byId = ok(get("/base/baseHomepage/getById", "pageId", pageId));
        assertThat(byId.getString("pageConfigJson")).isEqualTo("{\"a\":1}");
        assertThat(byId.get("menuId")).isNull();
        assertThat(byId.getJSONObject("transMap").getString("pageTypeName")).isEqualTo("系统首页");
        JSONObject found = ok(get("/base/baseHomepage/page", "searchKey", "首页" + n));
        assertThat(found.getLong("total")).isEqualTo(1);

        // Resubmits the object read by id, so it still carries pageId and the save updates instead
        // of inserting. As a topic page, menu id 7 is now stored, which the table check confirms.
        ok(post("/base/baseHomepage/save", byId.fluentPut("pageType", "TOPIC_HOME_PAGE").fluentPut("menuId", 7).fluentPut("transMap", null)));
        assertThat(jdbc.queryForObject("select menu_id from base_homepage where page_id = ?", Long.class, pageId)).isEqualTo(7);
        // an edit of the loaded page sets its modify time anew
        assertThat(jdbc.queryForObject("select extract(year from modify_time) from base_homepage where page_id = ?", Integer.class, pageId)).isGreaterThan(2000);

        ok(post("/base/baseHomepage/saveHomepageRole", obj("pageId", pageId, "roleIds", List.of(11, 12))));
        // The second call replaces the first set instead of adding to it: {11, 12} followed by
        // {12, 13} leaves exactly 12 and 13, so 11 is dropped.
        ok(post("/base/baseHomepage/saveHomepageRole", obj("pageId", pageId, "roleIds", List.of(12, 13))));
        JSONArray roles = ok(get("/base/baseHomepage/getRoleByPageId", "pageId", pageId));
        assertThat(roles.stream().map(r -> ((JSONObject) r).getLong("roleId"))).containsExactlyInAnyOrder(12L, 13L);

        ok(get("/base/baseHomepage/deleteById", "pageId", pageId));
        assertThat(jdbc.queryForObject("select count(*) from base_homepage where page_id = ?", Long.class, pageId)).isZero();
    }

    @Test
    void components() throws Exception {
        // The path also carries the suffix, so the search by path below matches only this
        // component.
        JSONObject compo = ok(post("/base/baseHomepageCompo/save", obj("compoName", "组件" + n, "compoPath", "/compo/" + n, "ordNo", 1)));
        long compoId = compo.getLong("compoId");
        assertThat(this.<JSONObject>ok(get("/base/baseHomepageCompo/getById", "compoId", compoId)).getString("compoPath")).isEqualTo("/compo/" + n);
        assertThat(this.<JSONObject>ok(get("/base/baseHomepageCompo/page", "searchKey", "/compo/" + n)).getLong("total")).isEqualTo(1);
        // The full list may hold components from other tests, so the check asks only that it
        // contains the new id.
        JSONArray all = ok(get("/base/baseHomepageCompo/getHomepageCompoList"));
        assertThat(all.stream().map(c -> ((JSONObject) c).getLong("compoId"))).contains(compoId);
        // Reuses the saved reply, which keeps compoId, so this call renames the component instead
        // of creating a second one.
        ok(post("/base/baseHomepageCompo/save", compo.fluentPut("compoName", "改名" + n)));
        assertThat(jdbc.queryForObject("select compo_name from base_homepage_compo where compo_id = ?", String.class, compoId)).isEqualTo("改名" + n);
        ok(get("/base/baseHomepageCompo/deleteById", "compoId", compoId));
        assertThat(jdbc.queryForObject("select count(*) from base_homepage_compo where compo_id = ?", Long.class, compoId)).isZero();
    }
}
