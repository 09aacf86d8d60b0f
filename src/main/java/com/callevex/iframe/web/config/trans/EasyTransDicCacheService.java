/*
 * Keeps the easy-trans translation cache in step with the dictionary tables and with groups
 * supplied by TransCacheServiceProvider beans, and turns codes into display text through that
 * cache. Everything is loaded once the application has started, then refreshed or removed group by
 * group as dictionary and data-model events arrive. List dictionaries are cached under their
 * dictionary code, and tree dictionaries under that code with ::CASCADE appended. Provider groups
 * get GROUP:: in front. Two local maps hold the registered provider groups and the item keys of
 * each loaded cache group; the item keys feed the tree view.
 */
package com.callevex.iframe.web.config.trans;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.fhs.trans.service.impl.DictionaryTransService;
import com.callevex.iframe.web.base.embed.dict.DicType;
import com.callevex.iframe.web.base.entity.BaseDict;
import com.callevex.iframe.web.base.entity.BaseDictItem;
import com.callevex.iframe.web.base.service.BaseModuleService;
import com.callevex.iframe.web.common.consts.ComConst;
import com.callevex.iframe.web.common.pojo.TreeNode;
import com.callevex.iframe.web.common.utils.CascadeUtil;
import com.callevex.iframe.web.config.trans.event.BaseDictTransEvent;
import com.callevex.iframe.web.config.trans.event.DataModelTransEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class EasyTransDicCacheService {

    private final static Logger log = LoggerFactory.getLogger(EasyTransDicCacheService.class);

    /**
     * Marks provider-supplied groups, keeping them apart from dictionary codes in the shared
     * translation cache.
     */
    public static final String GROUP_PREFIX = "GROUP::";
    /**
     * Marks the cascade variant of a group, whose values are full paths instead of single labels.
     */
    public static final String CASCADE_POSTFIX = "::CASCADE";

    @Autowired
    private DictionaryTransService dictionaryTransService;

    @Autowired
    private BaseModuleService baseModuleService;

    /**
     * Provider groups by code. Membership here is what isTableCache and isDictGroup test, and the
     * stored TransCache is what reloads use.
     */
    private final Map<String, TransCache> transCacheMap = new HashMap<>();

    /**
     * Item keys for each loaded cache group. Its keys carry the same prefixes and suffixes as the
     * cache groups, and it is read to list what is cached.
     */
    private final Map<String, List<String>> transKeys = new HashMap<>();


    /**
     * Builds one group node per entry in transKeys, with one child per item key, and leaves out
     * groups that have no keys. Group order follows the HashMap and is not fixed.
     */
    public List<TreeNode> treeTransCache() {
        List<TreeNode> cacheNameList = new ArrayList<>();
        transKeys.forEach((name, keys) -> {
            TreeNode cacheGroup = TreeNode.of(name, name).set("type", "group").set("group", name);
            keys.forEach(o -> cacheGroup.addChild(TreeNode.of(o, o).set("group", name).set("key", o)));
            if (!CollUtil.isEmpty(cacheGroup.getChildren())) {
                cacheNameList.add(cacheGroup);
            }
        });
        return cacheNameList;
    }

    /**
     * 获取翻译名称
     *
     * @param group 分组
     * @param key   key
     * @return 翻译名称
     */
    public String getTransKeyValue(String group, String key) {
        // easy-trans keys its map as the group, an underscore, then the item key, so group
        // GROUP::BaseUser and key 7 look up GROUP::BaseUser_7.
        return dictionaryTransService.getDictionaryTransMap().get(group + "_" + key);
    }

    /**
     * Translates a comma-separated list of codes one by one and joins the results with commas. For
     * example, with BaseUser registered as a provider group, group BaseUser, key "1,2" and
     * isCascade false look up GROUP::BaseUser_1 and GROUP::BaseUser_2. A code with a missing or
     * blank translation is kept as it was.
     */
    public String transOne(String group, String key, boolean isCascade) {
        // Only registered provider groups get the GROUP:: prefix; any other group is treated as a
        // dictionary code.
        boolean isTableCache = isTableCache(group);
        String groupCode = (isTableCache ? GROUP_PREFIX : "") + group + (isCascade ? CASCADE_POSTFIX : "");
        String[] dicCodeArray = key.split(",");
        List<String> values = new ArrayList<>();
        for (String dictCode : dicCodeArray) {
            String transValue = getTransKeyValue(groupCode, dictCode);
            values.add(StrUtil.isBlank(transValue) ? dictCode : transValue);
        }
        return String.join(",", values);
    }

    public Map<String, List<String>> getTransKeys() {
        return transKeys;
    }

    public boolean isTableCache(String groupCode) {
        return transCacheMap.containsKey(groupCode);
    }

    /**
     * 启动后加载全部翻译缓存
     */
    @EventListener(ApplicationStartedEvent.class)
    public void onStarted() {
        // ApplicationStartedEvent fires after the context has been refreshed, so every provider
        // bean exists by the time they are collected.
        loadAllTransCache();
    }

    /**
     * 字典变更：刷新字典缓存，删除时移除其缓存
     */
    @EventListener
    public void onBaseDictTransEvent(BaseDictTransEvent event) {
        // A removed dictionary may have been a list or a tree, so both the plain and the cascade
        // groups are cleared.
        if (event.isRemove()) {
            removeDictGroup(event.getDictCode());
            removeDictGroup(event.getDictCode() + CASCADE_POSTFIX);
        } else {
            // Any other change reloads every list and tree dictionary, not only the one in the
            // event.
            loadDictTransCache();
        }
    }

    /**
     * 数据模型变更：刷新或移除其翻译缓存分组
     */
    @EventListener
    public void onDataModelTransEvent(DataModelTransEvent event) {
        if (event.isRemove()) {
            removeGroupTransCache(event.getModelCode());
        } else {
            // A null TransCache in the event reloads the group already registered under that code;
            // a non-null one replaces it first.
            reloadGroupTransCache(event.getModelCode(), event.getTransCache());
        }
    }

    /**
     * Removes a group from the local translation cache; without Redis there is no other service to notify.
     */
    private void removeDictGroup(String groupCode) {
        // easy-trans takes the group to clear under the dictGroupCode key.
        dictionaryTransService.clearCache(Collections.singletonMap("dictGroupCode", groupCode));
    }

    /**
     * 加载缓存
     */
    public void loadAllTransCache() {
        // Providers are looked up from the Spring context on each call, so providers that appear
        // later are picked up by the next full load.
        List<TransCacheServiceProvider> transCacheServiceProviders = new ArrayList<>(SpringUtil.getBeansOfType(TransCacheServiceProvider.class).values());
        // 先清除旧的缓存key
        transKeys.clear();
        loadDictTransCache();
        if (CollUtil.isNotEmpty(transCacheServiceProviders)) {
            for (TransCacheServiceProvider provider : transCacheServiceProviders) {
                // A provider that throws is logged and skipped, and the remaining providers still
                // load.
                try {
                    List<TransCache> transCaches = provider.provides();
                    if (CollUtil.isNotEmpty(transCaches)) {
                        transCaches.forEach(transCache -> {
                            String groupCode = transCache.groupCode();
                            // The group is registered before it is loaded, so it counts as a table
                            // cache even if loading fails and is only logged.
                            transCacheMap.put(groupCode, transCache);
                            loadGroupTransCache0(transCache);
                        });
                    }
                } catch (Exception e) {
                    log.error("翻译缓存服务provider[" + provider.getClass().getSimpleName() + "]发生错误，原因是：" + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Reloads a group only when it is already registered; blank or unknown codes are ignored.
     */
    public void reloadGroupTransCache(String groupCode) {
        if (StrUtil.isNotBlank(groupCode)) {
            TransCache transCache = transCacheMap.get(groupCode);
            if (null != transCache) {
                loadGroupTransCache0(transCache);
            }
        }
    }

    public void reloadGroupTransCache(String groupCode, TransCache transCache) {
        if (StrUtil.isNotBlank(groupCode)) {
            if (null == transCache) {
                TransCache transCache0 = transCacheMap.get(groupCode);
                if (null != transCache0) {
                    loadGroupTransCache0(transCache0);
                }
            } else {
                transCacheMap.put(groupCode, transCache);
                loadGroupTransCache0(transCache);
            }
        }
    }

    public void removeGroupTransCache(String groupCode) {
        // Codes that were never registered are ignored, so a model that never supplied a cache
        // leaves dictionary groups of the same name untouched.
        if (StrUtil.isNotBlank(groupCode) && transCacheMap.containsKey(groupCode)) {
            transCacheMap.remove(groupCode);
            // Both the list and cascade variants are removed from the local cache.
            removeDictGroup(EasyTransDicCacheService.GROUP_PREFIX + groupCode);
            removeDictGroup(EasyTransDicCacheService.GROUP_PREFIX + groupCode + EasyTransDicCacheService.CASCADE_POSTFIX);
        }
    }

    private void loadGroupTransCache0(TransCache transCache) {
        // Only the BaseUser group gets an extra entry, for the default root user id.
        boolean isBaseUser = "BaseUser".equals(transCache.groupCode());
        try {
            Map<String, String> transMap = new LinkedHashMap<>();
            if (transCache.listCacheEnabled()) {
                Map<String, String> listCache = transCache.listCache();
                List<String> keys = new ArrayList<>();
                if (CollUtil.isNotEmpty(listCache)) {
                    transMap.putAll(listCache);
                    keys.addAll(listCache.keySet());
                    // The root user entry is added only when the list cache has entries, so an
                    // empty list stays empty.
                    if (isBaseUser) {
                        String rootId = String.valueOf(ComConst.DEF_ROOT_USER_ID);
                        transMap.put(rootId, "超级管理员");
                        keys.add(rootId);
                    }
                }
                // The group is refreshed even when the map is empty.
                dictionaryTransService.refreshCache(GROUP_PREFIX + transCache.groupCode(), transMap);
                transKeys.put(GROUP_PREFIX + transCache.groupCode(), keys);
            }
            if (transCache.cascadeCacheEnabled()) {
                Map<String, String> cascadeCache = transCache.cascadeCache();
                List<String> keys = new ArrayList<>();
                if (CollUtil.isNotEmpty(cascadeCache)) {
                    transMap.putAll(cascadeCache);
                    keys.addAll(cascadeCache.keySet());
                }
                dictionaryTransService.refreshCache(GROUP_PREFIX + transCache.groupCode() + CASCADE_POSTFIX, transMap);
                transKeys.put(GROUP_PREFIX + transCache.groupCode() + CASCADE_POSTFIX, keys);
            }
        } catch (Exception e) {
            // An error in one group is logged and does not stop other groups from loading.
            log.error("添加[" + transCache.groupCode() + "]到缓存失败，原因是：" + e.getMessage(), e);
        }
    }

    /**
     * List dictionaries load before tree ones. An exception in the list step is logged and skips
     * the tree step for this call.
     */
    public void loadDictTransCache() {
        try {
            loadDictListTypeTransCache();
            loadDictTreeTypeTransCache();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    public boolean isDictGroup(String groupCode) {
        // True for any code that is not a registered provider group, including codes that match no
        // dictionary.
        return !transCacheMap.containsKey(groupCode);
    }

    /**
     * 加载树形类型的字典缓存，级联
     */
    private void loadDictTreeTypeTransCache() {
        // Uses two queries, one for all tree dictionaries and one for all of their items, then
        // splits the items per dictionary in memory.
        List<BaseDict> dictList = baseModuleService.listBaseDic(new QueryWrapper<BaseDict>()
                .lambda().eq(BaseDict::getDictType, DicType.TREE));
        if (CollUtil.isNotEmpty(dictList)) {
            List<String> dictCodes = dictList.stream().map(BaseDict::getDictCode).collect(Collectors.toList());
            List<BaseDictItem> allDictItems = baseModuleService.listBaseDicItem(new QueryWrapper<BaseDictItem>()
                    .lambda().in(BaseDictItem::getDictCode, dictCodes));
            dictList.forEach(dict -> {
                Map<String, String> transMap = new HashMap<>();
                List<BaseDictItem> dictItems = allDictItems.stream()
                        .filter(item -> item.getDictCode().equals(dict.getDictCode()))
                        .collect(Collectors.toList());
                putDictTreeTransMap(dictItems, transMap);
                // 级联翻译
                dictionaryTransService.refreshCache(dict.getDictCode() + CASCADE_POSTFIX, transMap);
                // The keys follow the map's key set, so they are unique but in no fixed order.
                transKeys.put(dict.getDictCode() + CASCADE_POSTFIX, new ArrayList<>(transMap.keySet()));
            });
        }
    }

    /**
     * Maps each item's value to its cascade text. Every item is wrapped as a CascadeItem keyed by
     * its id, and CascadeUtil.cascade fills the text across the whole list with "/" as the given
     * separator. The id lookup then pairs each item with its own CascadeItem. Items that share a
     * value keep the text of the last one.
     */
    public void putDictTreeTransMap(List<BaseDictItem> dictItems, Map<String, String> transMap) {
        Map<Object, CascadeUtil.CascadeItem> cascadeMap = new HashMap<>();
        List<CascadeUtil.CascadeItem> list = dictItems.stream().map(i -> {
            CascadeUtil.CascadeItem item = new CascadeUtil.CascadeItem(i.getDictItemId(), i.getDictItemPid(), i.getText());
            cascadeMap.put(i.getDictItemId(), item);
            return item;
        }).collect(Collectors.toList());
        CascadeUtil.cascade(list, "/");
        dictItems.forEach(dictItem -> transMap.put(dictItem.getValue(), cascadeMap.get(dictItem.getDictItemId()).getCascadeText()));
    }

    /**
     * 加载列表类型的字典缓存
     */
    private void loadDictListTypeTransCache() {
        List<BaseDict> dictList = baseModuleService.listBaseDic(new QueryWrapper<BaseDict>()
                .lambda().eq(BaseDict::getDictType, DicType.LIST));
        if (CollUtil.isNotEmpty(dictList)) {
            List<String> dictCodes = dictList.stream().map(BaseDict::getDictCode).collect(Collectors.toList());
            // One IN query loads the items of every list dictionary, and they are filtered per
            // dictionary below.
            List<BaseDictItem> dictItems = baseModuleService.listBaseDicItem(new QueryWrapper<BaseDictItem>()
                    .lambda().in(BaseDictItem::getDictCode, dictCodes));
            dictList.forEach(dict -> {
                Map<String, String> transMap = new HashMap<>();
                List<String> keys = new ArrayList<>();
                dictItems.stream()
                        .filter(item -> item.getDictCode().equals(dict.getDictCode()))
                        .forEach(item -> {
                                transMap.put(item.getValue(), item.getText());
                                // Keys keep item order and may repeat a value, while transMap
                                // keeps only the last text for that value.
                                keys.add(item.getValue());
                        });
                // Each list dictionary becomes a group named by its bare dictionary code, with no
                // prefix or suffix.
                dictionaryTransService.refreshCache(dict.getDictCode(), transMap);
                transKeys.put(dict.getDictCode(), keys);
            });
        }
    }
}
