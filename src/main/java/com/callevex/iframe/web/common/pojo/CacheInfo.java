package com.callevex.iframe.web.common.pojo;

import lombok.Data;

/**
 * 缓存内容
 */
@Data
public class CacheInfo {

    /**
     * 缓存名
     */
    private String cacheName;

    /**
     * 缓存key
     */
    private String cacheKey;

    /**
     * 缓存内容
     */
    private String content;
}
