/*
 * Adapts two suppliers into a translation cache group whose maps are rebuilt on each call. The
 * list cache is always enabled; the cascade cache is enabled only when a cascade supplier was
 * given.
 */
package com.callevex.iframe.web.config.trans;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * 从数据库读取的分组翻译缓存，每次加载时取最新数据；无级联数据时不启用级联缓存
 */
public class GroupTransCache implements TransCache {

    private final String groupCode;

    private final Supplier<Map<String, String>> listCache;

    private final Supplier<Map<String, String>> cascadeCache;

    public GroupTransCache(String groupCode, Supplier<Map<String, String>> listCache, Supplier<Map<String, String>> cascadeCache) {
        this.groupCode = groupCode;
        this.listCache = listCache;
        this.cascadeCache = cascadeCache;
    }

    /**
     * 行 -> (ID -> 名称)；无名称的行不进缓存(翻译缓存不接受空值)
     */
    public static <T> Map<String, String> names(List<T> rows, Function<T, ?> id, Function<T, String> name) {
        Map<String, String> map = new LinkedHashMap<>();
        // Rows with a null name are dropped, and ids become strings via String.valueOf. A later
        // row with the same id overwrites the earlier value but keeps the first position.
        rows.stream().filter(row -> name.apply(row) != null).forEach(row -> map.put(String.valueOf(id.apply(row)), name.apply(row)));
        return map;
    }

    @Override
    public String groupCode() {
        return groupCode;
    }

    @Override
    public boolean listCacheEnabled() {
        return true;
    }

    @Override
    public Map<String, String> listCache() {
        return listCache.get();
    }

    @Override
    public boolean cascadeCacheEnabled() {
        return cascadeCache != null;
    }

    @Override
    public Map<String, String> cascadeCache() {
        // Without a supplier this returns an empty map instead of null.
        return cascadeCache == null ? new LinkedHashMap<>() : cascadeCache.get();
    }
}
