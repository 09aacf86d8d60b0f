/*
 * Keeps report groups as a tree: groups are read in ordNo order, built into a tree by TreeUtil,
 * and that tree supplies a group's descendant ids. removeAllChildById uses those ids to refuse
 * deletion while any report still belongs to one of the groups, and otherwise deletes the whole
 * subtree in one batch.
 */
package com.callevex.iframe.web.report.service;

import cn.hutool.core.collection.CollUtil;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.utils.TreeUtil;
import com.callevex.iframe.web.report.entity.DesReport;
import com.callevex.iframe.web.report.entity.DesReportGroup;
import com.callevex.iframe.web.report.mapper.DesReportGroupMapper;
import com.callevex.iframe.web.report.mapper.DesReportMapper;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 业务类 des 报表分组
 */
@Service
public class DesReportGroupService extends MPJBaseServiceImpl<DesReportGroupMapper, DesReportGroup> {

    @Resource
    private DesReportMapper desReportMapper;

    public final static String CACHE_NAME = "DesReportGroup";

    /**
     * Returns every group, ascending by ordNo, with no filter.
     */
    public List<DesReportGroup> listAllByOrder() {
        MPJLambdaWrapper<DesReportGroup> wrapper = new MPJLambdaWrapper<>();
        wrapper.orderByAsc(DesReportGroup::getOrdNo);
        return baseMapper.selectList(wrapper);
    }

    public List<DesReportGroup> tree() {
        return TreeUtil.buildTree(listAllByOrder());
    }

    /**
     * 通过分组id获取后代所有ID
     */
    public List<Long> getChildrenIds(Long groupId, boolean includeSelf) {
        // Reloads and rebuilds the full tree on each call, so every lookup reads all groups.
        List<DesReportGroup> tree = tree();
        return TreeUtil.getChildIds(tree, groupId, includeSelf);
    }

    public boolean hasRepeat(DesReportGroup entity) {
        return false;
    }

    public int removeAllChildById(Long groupId) {
        // An unknown id ends in a BizException rather than a zero count.
        DesReportGroup entity = baseMapper.selectById(groupId);
        if (entity != null) {
            List<Long> ids = this.getChildrenIds(groupId, true);
            MPJLambdaWrapper<DesReport> wrapper = new MPJLambdaWrapper<>();
            wrapper.in(CollUtil.isNotEmpty(ids), DesReport::getGroupId, ids);
            Long count = desReportMapper.selectCount(wrapper);
            // Any report in the collected groups blocks the delete; reports themselves are never
            // removed here.
            if (count > 0) {
                throw new BizException("请先删除该分组下的报表，再删除分组！");
            }
            // The ids were gathered with includeSelf set, so the target group goes together with
            // its descendants; returns the number of group rows deleted.
            return baseMapper.deleteBatchIds(ids);
        } else {
            throw new BizException("报表分组不能为空！");
        }
    }

}
