/*
 * Manages workflow directories kept as a tree. Rows are read sorted by ordNo and assembled by
 * TreeUtil, and that tree is walked to collect the ids under a directory. Deletion uses this walk
 * together with WfModelService: it refuses to remove a directory subtree that still holds models,
 * then deletes the whole subtree in one batch and clears the WfDirectory cache.
 */
package com.callevex.iframe.web.workflow.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.utils.TreeUtil;
import com.callevex.iframe.web.workflow.entity.WfDirectory;
import com.callevex.iframe.web.workflow.mapper.WfDirectoryMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;

/**
* @description 流程目录 服务类
*/
@Service
public class WfDirectoryService extends MPJBaseServiceImpl<WfDirectoryMapper, WfDirectory> {

    public static final String CACHE_NAME = "WfDirectory";

    @Autowired
    private WfModelService wfModelService;

    public List<WfDirectory> listAllByOrder() {
        MPJLambdaWrapper<WfDirectory> wrapper = new MPJLambdaWrapper<>();
        wrapper.orderByAsc(WfDirectory::getOrdNo);
        return baseMapper.selectList(wrapper);
    }

    public List<WfDirectory> tree() {
        List<WfDirectory> wfDirectoryList = listAllByOrder();
        return TreeUtil.buildTree(wfDirectoryList);
    }

    public List<Long> getChildrenIds(Long dirId,boolean includeSelf) {
        List<WfDirectory> tree = tree();
        return TreeUtil.getChildIds(tree,dirId,includeSelf);
    }

    /**
     * Duplicate-name check: for a new directory (null dirId) any row with the same name counts.
     * For an existing one its own row is excluded, so saving it under its current name is not a
     * repeat.
     */
    public boolean hasRepeat(WfDirectory entity) {
        return baseMapper.exists(
                new LambdaQueryWrapper<WfDirectory>()
                        .eq(WfDirectory::getDirName, entity.getDirName())
                        .ne(entity.getDirId() != null, WfDirectory::getDirId, entity.getDirId())
        );
    }

    @CacheEvict(value = CACHE_NAME,allEntries = true)
    public int removeAllChildById(Long dirId) {
        WfDirectory wfDirectory = baseMapper.selectById(dirId);
        if (wfDirectory != null) {
            // includeSelf is true, so the target directory is both checked for models and deleted
            // along with all its descendants.
            List<Long> ids = getChildrenIds(dirId,true);
            boolean flag = wfModelService.existModelByDirId(ids);
            if (flag) {
                throw new BizException("请先删除该目录下的所有流程-再删除流程目录");
            }
            return baseMapper.deleteBatchIds(ids);
        } else {
            // An unknown dirId is reported as an error rather than returning a zero delete count.
            throw new BizException("流程目录-不能为空！");
        }
    }
}
