/*
 * Web endpoints for inspecting and clearing Spring caches and the translation dictionary cache.
 * Reads and clears of Spring caches go straight through the CacheManager, the cache tree comes
 * from BaseCacheMonitorService, and translation lookups and reloads go to
 * EasyTransDicCacheService. Every endpoint carries OptLog, so each call also produces an operation
 * log through the aspect. Lookup failures come back as content text inside an OK result, while
 * clear failures return an error result.
 */
package com.callevex.iframe.web.base.controller;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson2.JSON;
import com.callevex.iframe.web.base.service.BaseCacheMonitorService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.CacheInfo;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.TreeNode;
import com.callevex.iframe.web.config.trans.EasyTransDicCacheService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.annotation.Resource;
import javax.validation.constraints.NotBlank;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "缓存监控")
@RestController
@RequestMapping("/base/baseCacheMonitor")
public class BaseCacheMonitorController {

    @Autowired
    private CacheManager cacheManager;

    @Resource
    private BaseCacheMonitorService baseCacheService;

    @Resource
    private EasyTransDicCacheService easyTransDicCacheService;

    @ApiOperation(value = "获取缓存树形列表", notes = "返回树形格式的缓存列表,两层结构,第一层为缓存名称,第二层为缓存key")
    @GetMapping("/treeCache")
    @OptLog(type = OptType.SELECT, title = "获取缓存树形列表")
    public JsonResult<List<TreeNode>> treeCache() {
        return JsonResult.OK().data(baseCacheService.treeCache());
    }

    @ApiOperation(value = "获取缓存内容", notes = "根据指定缓存名和key获取缓存内容")
    @GetMapping("/getCacheInfo")
    @OptLog(type = OptType.SELECT, title = "获取缓存内容")
    public JsonResult<CacheInfo> getCacheInfo(@ApiParam(value = "缓存名", required = true) @NotBlank(message = "缓存名不能为空") String cacheName,
                                              @ApiParam(value = "缓存key") @NotBlank(message = "缓存key不能为空") String cacheKey) {
        // If the cache name is unknown or the key has no entry, the chained calls below hit null
        // and the exception message becomes the content.
        Cache cache = cacheManager.getCache(cacheName);
        CacheInfo info = new CacheInfo();
        info.setCacheName(cacheName);
        info.setCacheKey(cacheKey);
        try {
            // The cached value is serialized with fastjson2 and then pretty-printed by hutool
            // before being returned as text.
            String jsonStr = JSON.toJSONString(cache.get(cacheKey).get());
            String content = JSONUtil.formatJsonStr(jsonStr);
            info.setContent(content);
            return JsonResult.OK().data(info);
        } catch (Exception e) {
            info.setContent(e.getMessage());
            return JsonResult.OK().data(info);
        }
    }

    @ApiOperation(value = "清除指定缓存", notes = "根据缓存名称和缓存key清除缓存,如果未指定缓存key,将清除缓存名称下的所有缓存")
    @GetMapping("/clearCache")
    @OptLog(type = OptType.DELETE, title = "清除指定缓存")
    public JsonResult clearCache(String cacheName, String cacheKey) {
        try {
            Cache cache = cacheManager.getCache(cacheName);
            // A null or empty key clears every entry in the named cache instead of one key.
            if (StrUtil.isEmpty(cacheKey)) {
                cache.clear();
            } else {
                cache.evict(cacheKey);
            }
            return JsonResult.OK("清除成功");
        } catch (Exception e) {
            return JsonResult.ERROR("清除缓存失败！请刷新缓存列表！");
        }
    }

    @ApiOperation("清除所有缓存")
    @GetMapping("/clearAllCache")
    @OptLog(type = OptType.DELETE, title = "清除所有缓存")
    public JsonResult clearAllCache() {
        try {
            // The first failing cache stops the loop; caches cleared before it stay cleared and
            // later ones are left as they were.
            cacheManager.getCacheNames().forEach(name -> {
                Cache cache = cacheManager.getCache(name);
                cache.clear();
            });
            return JsonResult.OK("清除成功");
        } catch (Exception e) {
            return JsonResult.ERROR("清除缓存失败！请刷新缓存列表！");
        }
    }

    @ApiOperation(value = "获取翻译缓存树形列表", notes = "返回树形格式的缓存列表,两层结构,第一层为缓存名称,第二层为缓存key")
    @GetMapping("/treeTransCache")
    @OptLog(type = OptType.SELECT, title = "获取翻译缓存树形列表")
    public JsonResult<List<TreeNode>> treeTransCache() {
        return JsonResult.OK().data(easyTransDicCacheService.treeTransCache());
    }

    @ApiOperation(value = "获取翻译缓存内容", notes = "根据指定缓存名和key获取缓存内容")
    @GetMapping("/getTransCacheInfo")
    @OptLog(type = OptType.SELECT, title = "获取翻译缓存内容")
    public JsonResult<CacheInfo> getTransCacheInfo(@ApiParam(value = "缓存名", required = true) @NotBlank(message = "缓存名不能为空") String group,
                                                   @ApiParam(value = "缓存key") @NotBlank(message = "缓存key不能为空") String key) {
        CacheInfo info = new CacheInfo();
        info.setCacheName(group);
        info.setCacheKey(key);
        try {
            // Any exception from the lookup is caught below, and its message is returned as the
            // content with an OK status.
            String content = easyTransDicCacheService.getTransKeyValue(group, key);
            info.setContent(content);
            return JsonResult.OK().data(info);
        } catch (Exception e) {
            info.setContent(e.getMessage());
            return JsonResult.OK().data(info);
        }
    }

    @ApiOperation(value = "刷新翻译缓存树形列表")
    @GetMapping("/reloadTransCache")
    @OptLog(type = OptType.SELECT, title = "刷新翻译缓存树形列表")
    public JsonResult reloadTransCache() {
        // The reload runs inside the request, so OK is returned only after loadAllTransCache
        // finishes without throwing.
        easyTransDicCacheService.loadAllTransCache();
        return JsonResult.OK();
    }
}
