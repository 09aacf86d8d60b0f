/*
 * Exercises the cache monitor endpoints against a freshly named Spring cache: the tree listing,
 * reading an entry, clearing one key and then all caches. It then checks the translation cache
 * tree and that a reload picks up a dictionary inserted directly through JDBC.
 */
package com.callevex.iframe.web.base;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Spring cache and translation cache monitor through /base/baseCacheMonitor.
 */
class CacheMonitorApiTest extends ApiTestBase {

    @Autowired
    CacheManager cacheManager;

    @Test
    void monitorCaches() throws Exception {
        // A unique cache name lets the tree entry be found without clashing with the application's
        // own caches.
        String name = "testCache" + System.nanoTime();
        Cache cache = cacheManager.getCache(name);
        cache.put("k1", Map.of("a", 1));
        cache.put("k2", "v2");

        // The tree lists one node per cache, with its keys as children.
        JSONObject group = get("/base/baseCacheMonitor/treeCache").getJSONArray("data").stream().map(JSONObject.class::cast)
                .filter(n -> name.equals(n.getString("name"))).findFirst().orElseThrow();
        assertThat(group.getJSONArray("children")).extracting(n -> ((JSONObject) n).getString("key")).containsExactlyInAnyOrder("k1", "k2");
        // The entry content is serialised, so the stored map is checked by its key and value text.
        assertThat(get("/base/baseCacheMonitor/getCacheInfo", "cacheName", name, "cacheKey", "k1").getJSONObject("data").getString("content"))
                .contains("\"a\"", "1");

        get("/base/baseCacheMonitor/clearCache", "cacheName", name, "cacheKey", "k1");
        // Clearing one key leaves the other entries of the cache in place.
        assertThat(cache.get("k1")).isNull();
        assertThat(cache.get("k2")).isNotNull();
        assertThat(get("/base/baseCacheMonitor/clearAllCache").getString("msg")).isEqualTo("清除成功");
        // clearAllCache also empties caches created outside the application code.
        assertThat(cache.get("k2")).isNull();

        JSONObject optType = get("/base/baseCacheMonitor/treeTransCache").getJSONArray("data").stream().map(JSONObject.class::cast)
                .filter(n -> "OptType".equals(n.getString("name"))).findFirst().orElseThrow();
        // Dictionary item values appear as keys under the group named after the dictionary code.
        assertThat(optType.getJSONArray("children")).extracting(n -> ((JSONObject) n).getString("key")).contains("SAVE", "DELETE");

        String dict = "TDict" + System.nanoTime();
        long dictId = System.nanoTime();
        // Rows are inserted straight into the tables, bypassing the service, so the translation
        // appears only after the reload below.
        jdbc.update("insert into base_dict (dict_id, dict_code, dict_name, dict_type) values (?, ?, ?, 'LIST')", dictId, dict, dict);
        jdbc.update("insert into base_dict_item (dict_item_id, dict_id, dict_code, value, text) values (?, ?, ?, 'X', '某值')", System.nanoTime(), dictId, dict);
        assertThat(get("/base/baseCacheMonitor/reloadTransCache").getBoolean("success")).isTrue();
        // After the reload, the group is the new dictionary code and key X translates to its item
        // text.
        assertThat(get("/base/baseCacheMonitor/getTransCacheInfo", "group", dict, "key", "X").getJSONObject("data").getString("content"))
                .isEqualTo("某值");
    }
}
