/*
 * Manages dictionary items, which form a tree inside each dictionary code through their parent id,
 * with 0 marking a root. Query methods filter rows by code and optional search text, and TreeUtil
 * turns the flat lists into nested trees. Validation finds the owning dictionary by code and
 * rejects duplicate values. Enabling walks upward, so an enabled item's ancestors are enabled too;
 * disabling walks downward over all descendants. Tree dictionaries can be loaded one level at a
 * time with a hasChild flag, while a search returns its matches plus their ancestors as a tree.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.embed.dict.DicType;
import com.callevex.iframe.web.base.entity.BaseDict;
import com.callevex.iframe.web.base.entity.BaseDictItem;
import com.callevex.iframe.web.base.mapper.BaseDictItemMapper;
import com.callevex.iframe.web.base.pojo.BaseDictValueRequest;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.utils.TreeUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 字典项
 */
@Service
public class BaseDictItemService extends MPJBaseServiceImpl<BaseDictItemMapper, BaseDictItem> {
    /**
     * Used only by checkAndSetDictItem to resolve the owning dictionary from the item's code.
     */
    @Autowired
    BaseDictService dictService;

    /**
     * 判断字典项值是否相同
     */
    public boolean hasRepeat(BaseDictItem entity) {
        // On update the item's own row is excluded by id, so saving an unchanged value is not
        // reported as a duplicate; for a new item the id is null and that condition is dropped.
        return baseMapper.exists(new LambdaQueryWrapper<BaseDictItem>()
                .eq(BaseDictItem::getDictCode, entity.getDictCode())
                .eq(BaseDictItem::getValue, entity.getValue())
                .ne(entity.getDictItemId() != null, BaseDictItem::getDictItemId, entity.getDictItemId())
        );
    }

    /**
     * 删除字典项
     */
    @Transactional(rollbackFor = Exception.class)
    public int deleteByDictCode(String dictCode) {
        LambdaQueryWrapper<BaseDictItem> lambda = new QueryWrapper<BaseDictItem>().lambda();
        lambda.eq(BaseDictItem::getDictCode, dictCode);
        // Removes every item of the code, enabled or not, and returns the number of rows deleted.
        return baseMapper.delete(lambda);
    }

    /**
     * 根据字典code获取字典项
     */
    public List<BaseDictItem> listItemsByDictCode(String dictCode) {
        LambdaQueryWrapper<BaseDictItem> lamada = new QueryWrapper<BaseDictItem>().lambda();
        lamada.eq(BaseDictItem::getDictCode, dictCode);
        // Unlike listAllByOrder, this keeps only enabled rows (enabled = 1).
        lamada.eq(BaseDictItem::getEnabled, 1);
        lamada.orderByAsc(BaseDictItem::getOrdNo);
        List<BaseDictItem> list = this.baseMapper.selectList(lamada);
        return list;
    }

    /**
     * Both filters are optional: an empty dictCode covers every dictionary, and disabled rows are
     * kept. The search matches text containing it as typed, or value containing its upper-cased
     * form, so "ab" matches the value "XABY".
     */
    public List<BaseDictItem> listAllByOrder(String dictCode, String search) {
        return baseMapper.selectList(new LambdaQueryWrapper<BaseDictItem>()
                .eq(StrUtil.isNotEmpty(dictCode), BaseDictItem::getDictCode, dictCode)
                .and(StrUtil.isNotEmpty(search), w -> w.like(StrUtil.isNotEmpty(search), BaseDictItem::getText, search).or()
                        .like(StrUtil.isNotEmpty(search), BaseDictItem::getValue, search.toUpperCase()))
                .orderByAsc(BaseDictItem::getOrdNo));
    }

    /**
     * Runs the checks in order and stops at the first failure with a BizException. The dictId is
     * copied from the dictionary found by code, so the two stay consistent.
     */
    public void checkAndSetDictItem(BaseDictItem entity) {
        // 检查字典是否存在
        if (StrUtil.isEmpty(entity.getDictCode())) {
            throw new BizException("所属字典编码不能为空");
        }

        BaseDict baseDict = dictService.findByCode(entity.getDictCode());
        if (baseDict == null) {
            throw new BizException("所属字典不存在");
        }
        entity.setDictId(baseDict.getDictId());
        //检查字典项值是否重复
        if (hasRepeat(entity)) {
            throw new BizException("存在重复的字典项值:" + entity.getValue());
        }
        if (ObjectUtil.isNull(entity.getDictItemPid())) {
            // A missing parent makes the item a root.
            entity.setDictItemPid(0L);
        }
    }

    public List<BaseDictItem> treeDicItemByCode(String dictCode, String search) {

        // Only matching rows are passed on, so a match whose parent does not match gets no
        // ancestors here, unlike searchAsyncDictItem.
        List<BaseDictItem> dictItemList = listAllByOrder(dictCode, search);
        return TreeUtil.buildTree(dictItemList);
    }


    public List<Long> getChildrenIds(Long id, boolean includeSelf) {
        // The tree spans items of all dictionaries, because both filters are null.
        List<BaseDictItem> tree = this.treeDicItemByCode(null, null);
        return TreeUtil.getChildIds(tree, id, includeSelf);
    }

    /**
     * Rewrites the copied dictCode on every item of the dictionary in one batch save; a dictionary
     * with no items saves an empty batch.
     */
    public void updateDictCodeByDictId(Long dictId, String dictCode) {
        List<BaseDictItem> dictItemList = baseMapper.selectList(new LambdaQueryWrapper<BaseDictItem>()
                .eq(BaseDictItem::getDictId, dictId)
        );
        dictItemList.forEach(baseDictItem -> {
            baseDictItem.setDictCode(dictCode);
        });
        this.saveOrUpdateBatch(dictItemList);
    }

    public List<BaseDictItem> getDictDataByDictValue(BaseDictValueRequest request) {

        List<BaseDictItem> srcDicItemList = request.getSrcDictItems();
        BaseDictItem dictItem = this.getOne(new QueryWrapper<BaseDictItem>().lambda()
                .eq(BaseDictItem::getDictCode, request.getDictCode())
                .eq(BaseDictItem::getValue, request.getDictItemValue()));

        // A value with no row in the dictionary gives an empty list; otherwise its id is read from
        // the single row found.
        if (dictItem == null) {
            return new ArrayList<>();
        }
        // The id comes from the database, but the nodes are taken from the caller's srcDictItems,
        // so an id missing from that list yields an empty result.
        List<BaseDictItem> resultList =  getChildsDicItem(srcDicItemList, dictItem.getDictItemId(), true);

        return resultList;
    }

    /**
     * Returns the node, if containSelf is set, followed by all its descendants in pre-order.
     */
    private static List<BaseDictItem> getChildsDicItem(List<BaseDictItem> srcNodeList, Long id, boolean containSelf) {
        List<BaseDictItem> resultItems = new ArrayList<>();
        BaseDictItem node = TreeUtil.findOneById(srcNodeList, id);

        if (null == node) {
            return resultItems;
        }
        if (containSelf) {
            resultItems.add(node);
        }
        addChildDicItems(node.getChildren(), resultItems);
        return resultItems;
    }

    /**
     * Each node is followed by its whole subtree: A with children B (which has child C) and D
     * gives B, C, D.
     */
    private static void addChildDicItems(List<BaseDictItem> nodeList, List<BaseDictItem> resItems) {
        for (BaseDictItem node : nodeList) {
            resItems.add(node);
            if (CollUtil.isNotEmpty(node.getChildren())) {
                addChildDicItems(node.getChildren(), resItems);
            }
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void enabledDicItems(List<BaseDictItem> dictItemList) {
        // The first item's code is used for every item, so all items must belong to one
        // dictionary, and an empty list fails here.
        BaseDictItem dictItem = dictItemList.get(0);
        MPJLambdaWrapper<BaseDictItem> wrapper = new MPJLambdaWrapper<>();
        // A self-join pairing items with their parent id, filtered by code and made distinct; its
        // rows are the pool searched for ancestors.
        wrapper.selectAll(BaseDictItem.class)
                .rightJoin(BaseDictItem.class, BaseDictItem::getDictItemPid, BaseDictItem::getDictItemId)
                .eq(BaseDictItem::getDictCode, dictItem.getDictCode())
                .orderByAsc(BaseDictItem::getOrdNo)
                .distinct();
        List<BaseDictItem> allPNodes = this.baseMapper.selectJoinList(BaseDictItem.class, wrapper);
        // Duplicates are merged by BaseDictItem equality, so an ancestor shared by several items
        // is saved once.
        Set<BaseDictItem> treeSetDictItemAll = dictItemList.stream().collect(Collectors.toSet());
        for (BaseDictItem item : dictItemList) {
            List<BaseDictItem> pnodes = new ArrayList<>();
            findParentAndGrandparent(allPNodes, pnodes, item.getDictItemPid());
            for (BaseDictItem node : pnodes) {
                treeSetDictItemAll.add(node);
            }
        }
        treeSetDictItemAll.forEach(item -> {
            item.setEnabled(1);
            // Rows are saved one by one, each with enabled set to 1.
            this.saveOrUpdate(item);
        });

    }

    /**
     * 向上递归查找父节点和祖父节点
     *
     * @param nodes  所有节点
     * @param result 结果列表
     * @param pid    当前父节点ID
     */
    public static void findParentAndGrandparent(List<BaseDictItem> nodes, List<BaseDictItem> result, Long pid) {
        // Climbs by parent id until no node has that id. For an item with pid 5, where node 5 has
        // pid 2 and node 2 has pid 0, the result is [5, 2], and the climb stops because no node
        // has id 0.
        for (BaseDictItem node : nodes) {
            if (node.getDictItemId().equals(pid)) {
                result.add(node);
                findParentAndGrandparent(nodes, result, node.getDictItemPid());
            }
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void disabledDicItems(List<BaseDictItem> dictItemList) {
        BaseDictItem dictItem = dictItemList.get(0);
        // Loads all items of the code, disabled ones included, so descendants that are already
        // disabled are still found.
        List<BaseDictItem> dictItemsAll = listAllByOrder(dictItem.getDictCode(), null);
        dictItemList.parallelStream().forEach(item -> {
            List<BaseDictItem> resultDictItem = new ArrayList<>();
            findChildAndGrandChild(dictItemsAll, resultDictItem, item.getDictItemId());
            Set<BaseDictItem> childItems = resultDictItem.stream().collect(Collectors.toSet());

            // 将当前节点添加到结果集
            childItems.add(item);
            // 处理当前节点和子节点的停用状态
            disableAndSaveChildItems(childItems);
        });
    }

    /**
     * 向下递归查找子节点和孙子节点
     */
    public static void findChildAndGrandChild(List<BaseDictItem> nodes, List<BaseDictItem> result, Long id) {
        // Descends by parent id: id 2 with children 5 and 7, where 5 has child 9, gives 5, 9, 7.
        for (BaseDictItem node : nodes) {
            if (node.getDictItemPid().equals(id)) {
                result.add(node);
                findChildAndGrandChild(nodes, result, node.getDictItemId());
            }
        }
    }

    /**
     * 处理子节点和当前节点的停用状态
     *
     * @param childsDictItem 子节点及当前节点
     */
    private void disableAndSaveChildItems(Set<BaseDictItem> childsDictItem) {
        // Each item is set to enabled 0 and saved individually.
        childsDictItem.forEach(childItem -> {
            childItem.setEnabled(0);
            this.saveOrUpdate(childItem);
        });
    }

    /**
     * 根据字典code异步加载字典项
     */
    public List<BaseDictItem> asyncLoadDictItemByCode(String dictCode, Long dictItemId, String dictType) {
        List<BaseDictItem> result = new ArrayList<>();
        // dictType must not be null. A TREE dictionary returns one level: the children of
        // dictItemId, or the roots (pid 0) when it is null. Any other type gets the whole tree of
        // the code at once.
        if (dictType.equals(DicType.TREE.name())) {
            if (dictItemId != null) {
                result = this.list(new LambdaQueryWrapper<BaseDictItem>()
                        .eq(BaseDictItem::getDictCode, dictCode)
                        .eq(BaseDictItem::getDictItemPid, dictItemId)
                        .orderByAsc(BaseDictItem::getOrdNo));
            } else {
                result = this.list(new LambdaQueryWrapper<BaseDictItem>()
                        .eq(BaseDictItem::getDictCode, dictCode)
                        .eq(BaseDictItem::getDictItemPid, 0L)
                        .orderByAsc(BaseDictItem::getOrdNo));
            }
            // Marks each returned node with whether it has children, so a client can tell which
            // ones can expand.
            setHasChild(result);
            return result;
        }
        return this.treeDicItemByCode(dictCode, null);
    }

    /**
     * 设置是否有子节点
     */
    public void setHasChild(List<BaseDictItem> dictItemList) {
        List<Long> baseDictItemIds = dictItemList.stream().map(BaseDictItem::getDictItemId).collect(Collectors.toList());
        List<Long> childBaseDictItemIds;
        if (!baseDictItemIds.isEmpty()) {
            // One query finds the rows whose parent is in the list; their parent ids are exactly
            // the ids that have at least one child. The query is skipped when the list is empty.
            childBaseDictItemIds = this.list(new MPJLambdaWrapper<BaseDictItem>()
                            .in(BaseDictItem::getDictItemPid, baseDictItemIds))
                    .stream().map(BaseDictItem::getDictItemPid).collect(Collectors.toList());
        } else {
            childBaseDictItemIds = new ArrayList<>();
        }

        dictItemList.parallelStream().forEach(item -> {
            if (childBaseDictItemIds == null) {
                item.setHasChild(false);
            } else {
                // For ids [3, 4], child rows with pids [3, 3] set hasChild true for 3 and false
                // for 4.
                item.setHasChild(childBaseDictItemIds.contains(item.getDictItemId()));
            }
        });
    }

    public List<BaseDictItem> searchAsyncDictItem(String dictCode, String searchKeys) {

        List<BaseDictItem> baseDictItemList = baseMapper.selectList(new LambdaQueryWrapper<BaseDictItem>()
                .eq(StrUtil.isNotEmpty(dictCode), BaseDictItem::getDictCode, dictCode)
                .and(StrUtil.isNotEmpty(searchKeys), w -> w.like(StrUtil.isNotEmpty(searchKeys), BaseDictItem::getText, searchKeys).or()
                        .like(StrUtil.isNotEmpty(searchKeys), BaseDictItem::getValue, searchKeys.toUpperCase()))
                .orderByAsc(BaseDictItem::getOrdNo));
        // The full, unfiltered list of the code, used to climb from each match to its ancestors.
        List<BaseDictItem> allDictItemList = baseMapper.selectList(new LambdaQueryWrapper<BaseDictItem>()
                .eq(StrUtil.isNotEmpty(dictCode), BaseDictItem::getDictCode, dictCode)
                .orderByAsc(BaseDictItem::getOrdNo));
        // Insertion order keeps the matches first in ordNo order, followed by the ancestors they
        // add; an ancestor shared by several matches is kept once.
        Set<BaseDictItem> setDictItem = new LinkedHashSet<>(baseDictItemList);
        for (BaseDictItem item : baseDictItemList) {
            List<BaseDictItem> pnodes = new ArrayList<>();
            findParentAndGrandparent(allDictItemList, pnodes, item.getDictItemPid());
            for (BaseDictItem node : pnodes) {
                setDictItem.add(node);
            }
        }
        // hasChild is checked against the database, so an ancestor or match may be flagged as
        // having children that are not in the returned tree.
        setHasChild(new ArrayList<>(setDictItem));
        return TreeUtil.buildTree(new ArrayList<>(setDictItem));
    }
}
