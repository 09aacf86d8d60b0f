/*
 * Builds a tree view of the Spring cache manager's contents. There is one group node per cache
 * name, with one child per key for ConcurrentMapCache and CaffeineCache backends.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.IdUtil;

import com.callevex.iframe.web.common.pojo.TreeNode;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.caffeine.CaffeineCache;
import org.springframework.cache.concurrent.ConcurrentMapCache;
import org.springframework.stereotype.Service;

/**
 * @description 缓存监控服务
 */
@Service
public class BaseCacheMonitorService {

    @Resource
    private CacheManager cacheManager;

    /**
     * 返回树结构缓存列表
     */
    public List<TreeNode> treeCache() {

        List<TreeNode> cacheNameList = new ArrayList<>();

        cacheManager.getCacheNames().forEach(name -> {
            // Ids are fresh random UUIDs on each call, so node ids change between requests. The
            // group attribute ties each key node back to its cache.
            TreeNode cacheGroup = TreeNode.of(IdUtil.fastSimpleUUID(), name).set("type", "group").set("group", name);
            Cache cache = cacheManager.getCache(name);
            // Keys are read straight from the native store and shown through toString, so two
            // distinct keys with the same string form get the same label.
            if (cache instanceof ConcurrentMapCache) {
                ConcurrentMapCache mapCache = (ConcurrentMapCache) cache;
                mapCache.getNativeCache().keySet().forEach(o -> {
                    cacheGroup.addChild(TreeNode.of(IdUtil.fastSimpleUUID(), o.toString()).set("group", name).set("key", o.toString()));
                });
            } else if (cache instanceof CaffeineCache) {
                CaffeineCache mapCache = (CaffeineCache) cache;
                mapCache.getNativeCache().asMap().keySet().forEach(o -> {
                    cacheGroup.addChild(TreeNode.of(IdUtil.fastSimpleUUID(), o.toString()).set("group", name).set("key", o.toString()));
                });
            } else {
                // Any other cache type, including a null from getCache, adds one top-level
                // placeholder node in place of its keys.
                cacheNameList.add(TreeNode.of(IdUtil.fastSimpleUUID(), "暂不支持的缓存类型"));
            }
            // A group is listed only when it has at least one key, so empty caches and unsupported
            // ones are left out of the tree.
            if (!CollUtil.isEmpty(cacheGroup.getChildren())) {
                cacheNameList.add(cacheGroup);
            }
        });
        return cacheNameList;
    }
}
