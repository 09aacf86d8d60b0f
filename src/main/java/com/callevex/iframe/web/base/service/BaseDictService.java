/*
 * Manages dictionary categories and their items: list and page queries, a cached load of one
 * dictionary with its items shaped as a tree or a flat list, and saves and deletes of dictionaries
 * and items. saveDict, saveDictItem, deleteDictByCode and deleteDictItem clear the whole
 * "BaseDict" cache before writing and publish a BaseDictTransEvent with the dictionary code
 * afterwards, so cached lookups and event listeners see the change. Item rows are read and written
 * through BaseDictItemService. Built-in dictionaries (embed == 1) cannot be modified through
 * saveDict or deleted.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.embed.dict.DicType;
import com.callevex.iframe.web.base.entity.BaseDict;
import com.callevex.iframe.web.base.entity.BaseDictItem;
import com.callevex.iframe.web.base.mapper.BaseDictMapper;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.utils.TreeUtil;
import com.callevex.iframe.web.config.trans.event.BaseDictTransEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 数据字典类别 服务实现类
 * </p>
 */
@Service
public class BaseDictService extends MPJBaseServiceImpl<BaseDictMapper, BaseDict> {
    private static final Logger log = LoggerFactory.getLogger(BaseDictService.class);
    private static final String CACHE_NAME = "BaseDict";
    @Autowired
    BaseDictItemService baseDictItemService;

    /**
     * 根据字典类型查询字典类表
     */
    public List<BaseDict> listDic(String dictType) {
        return baseMapper.selectList(new QueryWrapper<BaseDict>().lambda()
                .eq(BaseDict::getDictType, dictType)
                .orderByAsc(BaseDict::getOrdNo));
    }

    /**
     * 分页查询字典
     */
    public PageRequest pageDic(PageRequest page, Integer embed, String search, String dictType) {
        // The embed filter is always applied, and dictType is added only when it is non-empty. A
        // non-empty search matches the name with LIKE, or the code case-insensitively by
        // upper-casing both sides, so "uom" finds the code "Uom". selectPage fills the page object
        // that was passed in.
        page = baseMapper.selectPage(page, new QueryWrapper<BaseDict>().lambda().eq(BaseDict::getEmbed, embed)
                .eq(StrUtil.isNotEmpty(dictType), BaseDict::getDictType, dictType)
                .and(StrUtil.isNotEmpty(search), w -> w.like(BaseDict::getDictName, search)
                        .or().apply("upper(dict_code) LIKE upper({0})", "%" + search + "%"))
                .orderByAsc(BaseDict::getOrdNo));
        return page;
    }

    /**
     * 根据字典代码获取字典
     */
    @Cacheable(value = CACHE_NAME, key = "#root.methodName+'.'+#dictCode")
    public BaseDict getDictByCode(String dictCode) {
        // Returns null when no dictionary has this code. Otherwise it attaches the dictionary's
        // items, fetched by code.
        BaseDict dict = baseMapper.selectOne(new LambdaQueryWrapper<BaseDict>().eq(BaseDict::getDictCode, dictCode));
        if (dict != null) {
            List<BaseDictItem> items = baseDictItemService.listItemsByDictCode(dictCode);
            // A TREE dictionary gets its items nested by TreeUtil. LIST and every other type get
            // the flat list.
            switch (dict.getDictType()) {
                case TREE:
                    dict.setItems(TreeUtil.buildTree(items));
                    break;
                case LIST:
                default:
                    dict.setItems(items);
                    break;
            }
        }
        return dict;
    }

    /**
     * 添加/修改字典类表
     */
    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(value = CACHE_NAME, allEntries = true)
    public BaseDict saveDict(BaseDict entity) {
        // 判断字典编码是否重复
        if (this.hasRepeat(entity)) {
            // hasRepeat ignores this entity's own row, so saving an existing dictionary under its
            // own code passes the check.
            throw new BizException(StrUtil.format("字典编码[{}]已存在", entity.getDictCode()));
        }
        // 判断列表是否重复
        if (CollUtil.isNotEmpty(entity.getItems())) {
            // Every incoming item is checked before anything is written, so a duplicate value
            // aborts the save with nothing stored.
            for (BaseDictItem item : entity.getItems()) {
                if (baseDictItemService.hasRepeat(item)) {
                    throw new BizException(StrUtil.format("字典项值[{}]已存在", item.getValue()));
                }
            }
        }
        // 修改字典代码
        if (entity.getDictId() != null) {
            // This is the update path. A built-in dictionary is rejected before any change is
            // made.
            BaseDict existDic = baseMapper.selectById(entity.getDictId());
            if (existDic.getEmbed() == 1) {
                throw new BizException("内置字典不可修改");
            }
            // A code change is pushed to the stored items first. That lets the item lookup below,
            // which uses the new code, still find them.
            if (!existDic.getDictCode().equals(entity.getDictCode())) {
                baseDictItemService.updateDictCodeByDictId(entity.getDictId(), entity.getDictCode());
            }
        }
        // Inserts when there is no id and updates otherwise. The entity's dictId is read
        // afterwards and copied onto the saved items.
        this.saveOrUpdate(entity);
        // 保存字典项
        if (CollUtil.isNotEmpty(entity.getItems())) {
            // Items are synchronised only when the incoming list is non-empty. A null or empty
            // list leaves the stored items untouched.
            List<BaseDictItem> items = entity.getItems();
            List<BaseDictItem> dbItems = baseDictItemService.listItemsByDictCode(entity.getDictCode());
            List<Long> removeIds = new ArrayList<>();
            List<BaseDictItem> updateItems = new ArrayList<>();
            // Stored items are matched to incoming ones by (dictCode, value). A stored item with
            // no match is deleted. For example, stored A,B and incoming B,C removes A.
            CollUtil.forEach(dbItems, (CollUtil.Consumer<BaseDictItem>) (dbItem, index) -> {
                if (!CollUtil.contains(items, item -> dbItem.getDictCode().equals(item.getDictCode()) &&
                        dbItem.getValue().equals(item.getValue()))) {
                    removeIds.add(dbItem.getDictItemId());
                }
            });
            // An incoming item is saved when it has no stored match, or when its toString differs
            // from the stored one. In the A,B to B,C example, C is inserted and B is rewritten
            // only if it changed.
            CollUtil.forEach(items, (CollUtil.Consumer<BaseDictItem>) (item, index) -> {
                BaseDictItem dbItem = CollUtil.findOne(dbItems, itemTmp -> itemTmp.getDictCode().equals(item.getDictCode()) &&
                        itemTmp.getValue().equals(item.getValue()));
                if (dbItem == null || !dbItem.toString().equals(item.toString())) {
                    updateItems.add(item);
                }
            });
            if (CollUtil.isNotEmpty(removeIds)) {
                baseDictItemService.removeBatchByIds(removeIds);
            }
            if (CollUtil.isNotEmpty(updateItems)) {
                // Each item gets the parent's id and code before the batch save, so new items
                // belong to this dictionary.
                updateItems.forEach(item -> { item.setDictId(entity.getDictId()); item.setDictCode(entity.getDictCode()); });
                baseDictItemService.saveOrUpdateBatch(updateItems);
            }
        }
        SpringUtil.publishEvent(BaseDictTransEvent.ofUpdate(entity.getDictCode()));
        return entity;
    }

    /**
     * 添加/修改字典项
     */
    @CacheEvict(value = CACHE_NAME, allEntries = true)
    public BaseDictItem saveDictItem(BaseDictItem entity) {
        // When an existing item is given a parent, the ids returned by getChildrenIds(id, true)
        // must not contain that parent, so the item cannot become its own ancestor.
        if(entity.getDictItemId() != null && entity.getDictItemPid() != null){
            List<Long> childrenIds = baseDictItemService.getChildrenIds(entity.getDictItemId(), true);
            if (childrenIds.contains(entity.getDictItemPid())) {
                throw new BizException("父级字典项不能是本身或子节点");
            }
        }
        // UOM 字典不必大写
        if (!"Uom".equals(entity.getDictCode())) {
            entity.setValue(entity.getValue().toUpperCase());
        }
        // The item service's checks run on the already-normalised value, just before the item is
        // persisted.
        baseDictItemService.checkAndSetDictItem(entity);
        baseDictItemService.saveOrUpdate(entity);
        SpringUtil.publishEvent(BaseDictTransEvent.ofUpdate(entity.getDictCode()));
        return entity;
    }

    /**
     * Deletes the dictionary row and all of its items in one transaction. A missing code or a
     * built-in dictionary raises BizException before anything is deleted. It publishes a remove
     * event rather than an update.
     */
    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(value = CACHE_NAME, allEntries = true)
    public void deleteDictByCode(String dictCode) {
        BaseDict dic = baseMapper.selectOne(new LambdaQueryWrapper<BaseDict>().eq(BaseDict::getDictCode, dictCode));
        if (dic == null) {
            throw new BizException("字典不存在");
        }
        if (dic.getEmbed() == 1) {
            throw new BizException("内置字典不能删除");
        }
        baseMapper.deleteById(dic.getDictId());
        baseDictItemService.deleteByDictCode(dic.getDictCode());
        SpringUtil.publishEvent(BaseDictTransEvent.ofRemove(dic.getDictCode()));
    }

    /**
     * True when another dictionary already uses this code. With a null id (an insert), any row
     * with the code counts. With an id, that row is excluded.
     */
    public boolean hasRepeat(BaseDict entity) {
        return baseMapper.exists(new LambdaQueryWrapper<BaseDict>()
                .eq(BaseDict::getDictCode, entity.getDictCode())
                .ne(entity.getDictId() != null, BaseDict::getDictId, entity.getDictId()));
    }

    /**
     * 获取字典项值对
     */
    @Cacheable(value = CACHE_NAME, key = "#root.methodName+'.'+#dictCode")
    public Map<String, String> dictValueMap(String dictCode) {
        // Maps each item value to its text. If a value appears twice, the later item's text wins.
        // A code with no items yields an empty map, which is cached like any other result.
        List<BaseDictItem> items = baseDictItemService.listItemsByDictCode(dictCode);
        HashMap<String, String> map = MapUtil.newHashMap();
        items.forEach(baseDicItem -> map.put(baseDicItem.getValue(), baseDicItem.getText()));
        return map;
    }

    /**
     * 根据字典代码获取字典
     */
    public BaseDict findByCode(String dictCode) {
        // Uncached lookup that does not load items.
        return baseMapper.selectOne(new QueryWrapper<BaseDict>().lambda().eq(BaseDict::getDictCode, dictCode));
    }

    @CacheEvict(value = CACHE_NAME, allEntries = true)
    public void deleteDictItem(Long dictItemId) {
        // The owning dictionary is found through the item's code and decides how much is removed.
        // LIST removes only this row. Any other type removes the ids from getChildrenIds(id,
        // true), which covers the item's descendants.
        BaseDictItem dictItem = baseDictItemService.getById(dictItemId);
        if (dictItem == null) {
            throw new BizException("字典项不存在");
        }
        BaseDict dict = this.findByCode(dictItem.getDictCode());
        if (DicType.LIST.equals(dict.getDictType())) {
            baseDictItemService.removeById(dictItemId);
        } else {
            List<Long> ids = baseDictItemService.getChildrenIds(dictItemId, true);
            baseDictItemService.removeBatchByIds(ids);
        }
        SpringUtil.publishEvent(BaseDictTransEvent.ofUpdate(dict.getDictCode()));
    }

    /**
     * Unlike hasRepeat, the conditions are joined with OR. With a non-null id, a row with that id
     * makes the result true even when no row has the code.
     */
    public boolean isRepeat(BaseDict entity) {
        return baseMapper.exists(new LambdaQueryWrapper<BaseDict>()
                .eq(BaseDict::getDictCode, entity.getDictCode()).or()
                .eq(entity.getDictId() != null, BaseDict::getDictId, entity.getDictId()));
    }

    /**
     * Plain save with no duplicate checks, cache eviction or event.
     */
    public BaseDict saveEntity(BaseDict entity) {
        this.saveOrUpdate(entity);
        return entity;
    }

    /**
     * 获取列表类型字典的字典项列表
     */
    public List<BaseDictItem> getDictItemList(String dictCode, Integer ordNo) {
        // A null ordNo defaults to 80. The query keeps items of this code whose dictionary is of
        // type LIST and whose ordNo is at most the limit, for example ordNo 80 but not 81.
        if(ordNo == null){
            ordNo = 80;
        }
        MPJLambdaWrapper<BaseDictItem> wrapper = new MPJLambdaWrapper<>();
        wrapper
                .leftJoin(BaseDict.class, BaseDict::getDictId, BaseDictItem::getDictId)
                .selectAll(BaseDictItem.class)
                .eq(BaseDictItem::getDictCode, dictCode)
                .eq(BaseDict::getDictType, "LIST")
                .le(BaseDictItem::getOrdNo,ordNo);
        return baseDictItemService.getBaseMapper().selectList(wrapper);
    }
}
