package com.callevex.iframe.web.config.trans;

import java.util.Map;

/**
 * 一个翻译缓存分组：列表缓存(key -> 名称)与级联缓存(key -> 上级/.../名称)
 */
public interface TransCache {

    /**
     * @return 分组编码
     */
    String groupCode();

    /**
     * @return 是否启用列表缓存
     */
    boolean listCacheEnabled();

    /**
     * @return 列表缓存
     */
    Map<String, String> listCache();

    /**
     * @return 是否启用级联缓存
     */
    boolean cascadeCacheEnabled();

    /**
     * @return 级联缓存
     */
    Map<String, String> cascadeCache();
}
