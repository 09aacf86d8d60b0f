/*
 * Covers news topics and news items through the /news endpoints. A topic has an organisation as
 * its administrator, and it holds one pinned item and one plain item that are published, browsed
 * and deleted. The order checks set the publish list, which puts the pinned item first, against
 * the publish page, which lists the plain item first. A second test saves a dictionary item and
 * checks that its text is shown as the news type name.
 */
package com.callevex.iframe.web.base;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * News topics and news through /news.
 */
class NewsApiTest extends ApiTestBase {

    /**
     * Base-36 nanoTime suffix that keeps titles and the search term unique to this test instance.
     */
    private final String n = Long.toString(System.nanoTime(), 36);

    /**
     * Pulls the given id field from each row in row order, so the index comparisons below reflect
     * the listed order.
     */
    private static List<Long> ids(JSONArray rows, String key) {
        return rows.stream().map(r -> ((JSONObject) r).getLong(key)).toList();
    }

    @Test
    void topicsAndNews() throws Exception {
        long org = this.<JSONObject>ok(post("/base/baseOrg/save", obj("orgCode", "N" + n, "orgName", "新闻组织" + n, "orgPid", 0))).getLong("orgId");
        JSONObject user = ok(post("/base/baseUser/save", obj("userName", "news" + n, "empName", "读者" + n, "orgId", org,
                "userType", "EMP", "userStatus", "NORMAL")));
        // The admin purview names the organisation, so getById later shows that organisation's
        // name for it.
        JSONObject topic = ok(post("/news/baseNewsTopic/save", obj("topicName", "栏目" + n, "enabled", 1, "viewBrowseRec", 1, "showPublish", 1,
                "adminPurviews", List.of(obj("topicAdminId", org, "topicAdminType", "ORG")))));
        long topicId = topic.getLong("topicId");
        assertThat(ids(ok(get("/news/baseNewsTopic/getTopic")), "topicId")).contains(topicId);
        assertThat(this.<JSONObject>ok(get("/news/baseNewsTopic/page", "search", "栏目" + n)).getLong("total")).isEqualTo(1);
        JSONObject topicById = ok(get("/news/baseNewsTopic/getById", "topicId", topicId));
        assertThat(topicById.getJSONArray("adminPurviews").getJSONObject(0).getString("name")).isEqualTo("新闻组织" + n);

        // The item is pinned for 3 days and granted personally to the new user, whose name then
        // shows in its purviews.
        long topped = this.<JSONObject>ok(post("/news/baseNews/save", obj("topicId", topicId, "newsTitle", "置顶" + n, "newsType", "STANDARD",
                "newsContent", "内容", "topped", 1, "topDays", 3,
                "adminPurviews", List.of(obj("newsScopeId", user.getLong("userId"), "newsAuthType", "PERSONAL"))))).getLong("newsId");
        long plain = this.<JSONObject>ok(post("/news/baseNews/save", obj("topicId", topicId, "newsTitle", "普通" + n, "newsType", "ANNEX",
                "topped", 0, "adminPurviews", List.of()))).getLong("newsId");
        // Both unpublished items match the suffix search, while the publish page shows none of
        // them.
        assertThat(this.<JSONObject>ok(get("/news/baseNews/page", "search", n, "topicId", topicId)).getLong("total")).isEqualTo(2);
        assertThat(this.<JSONObject>ok(get("/news/baseNews/pagePublishNews", "search", n)).getLong("total")).isZero();

        // publish the plain one first, so only pinning puts the other ahead
        assertThat(get("/news/baseNews/updateStatusById", "newsIds", String.valueOf(plain), "publishStatus", 1).getString("msg")).isEqualTo("发布成功");
        // The short pause gives the two items different publish times, so the order checked below
        // does not rest on a tie.
        Thread.sleep(20);
        ok(get("/news/baseNews/updateStatusById", "newsIds", String.valueOf(topped), "publishStatus", 1));
        // Publishing records the acting user, here id 1, as publish_by.
        assertThat(jdbc.queryForObject("select publish_by from base_news where news_id = ?", Long.class, topped)).isEqualTo(1L);
        List<Long> published = ids(ok(get("/news/baseNews/listByPublish")), "newsId");
        assertThat(published).contains(topped, plain);
        // The publish list puts the pinned item before the plain one, although the pinned item was
        // published later.
        assertThat(published.indexOf(topped)).isLessThan(published.indexOf(plain));
        // The publish page lists the plain item first, so it does not lift pinned items ahead.
        assertThat(ids(this.<JSONObject>ok(get("/news/baseNews/pagePublishNews", "search", n)).getJSONArray("rows"), "newsId"))
                .containsExactly(plain, topped);

        // browseFlag true counts this read: browseCount becomes 1 and a browse row is stored for
        // user 1.
        JSONObject read = ok(get("/news/baseNews/getById", "newsId", topped, "browseFlag", true));
        assertThat(read.getLong("browseCount")).isEqualTo(1);
        assertThat(read.getInteger("viewBrowseRec")).isEqualTo(1);
        assertThat(read.getJSONArray("adminPurviews").getJSONObject(0).getString("name")).isEqualTo("读者" + n);
        // transMap holds display texts: the STANDARD type code and the topic id both come back as
        // names.
        assertThat(read.getJSONObject("transMap")).containsEntry("newsTypeName", "标准格式").containsEntry("topicName", "栏目" + n);
        assertThat(jdbc.queryForObject("select browse_by from base_news_browse where news_id = ?", Long.class, topped)).isEqualTo(1L);

        // Unpublishing the plain item leaves one published match.
        assertThat(get("/news/baseNews/updateStatusById", "newsIds", String.valueOf(plain), "publishStatus", 0).getString("msg")).isEqualTo("取消发布成功");
        assertThat(this.<JSONObject>ok(get("/news/baseNews/pagePublishNews", "search", n)).getLong("total")).isEqualTo(1);
        ok(get("/news/baseNews/deleteById", "newsId", topped));
        ok(get("/news/baseNewsTopic/deleteById", "topicId", topicId));
        assertThat(jdbc.queryForObject("select count(*) from base_news where news_id = ?", Long.class, topped)).isZero();
        assertThat(jdbc.queryForObject("select count(*) from base_news_topic where topic_id = ?", Long.class, topicId)).isZero();
    }

    @Test
    void savedDictItemTextIsTranslated() throws Exception {
        // Dictionary value made from the upper-cased suffix, unique per run.
        String value = "T" + n.toUpperCase();
        long itemId = this.<JSONObject>ok(post("/base/baseDict/saveItem", obj("dictCode", "NewsType", "value", value, "text", "测试格式" + n))).getLong("dictItemId");
        // No topicId is given; the item still saves and is found by its title.
        long news = this.<JSONObject>ok(post("/news/baseNews/save", obj("newsTitle", "字典" + n, "newsType", value, "adminPurviews", List.of()))).getLong("newsId");
        JSONObject row = this.<JSONObject>ok(get("/news/baseNews/page", "search", "字典" + n)).getJSONArray("rows").getJSONObject(0);
        // The new item's text appears as newsTypeName directly after saving it, with no cache
        // reload called in this test.
        assertThat(row.getJSONObject("transMap").getString("newsTypeName")).isEqualTo("测试格式" + n);
        ok(get("/base/baseDict/deleteDictItem", "dictItemId", itemId));
        ok(get("/news/baseNews/deleteById", "newsId", news));
    }
}
