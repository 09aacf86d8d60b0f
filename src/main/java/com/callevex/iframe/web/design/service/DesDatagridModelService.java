/*
 * Pages list-view models. Each one is joined with the name of its form and of its data model, and
 * the results can be filtered by model group and by a search key.
 */
package com.callevex.iframe.web.design.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.design.entity.DesDataModel;
import com.callevex.iframe.web.design.entity.DesDatagridModel;
import com.callevex.iframe.web.design.entity.DesFormModel;
import com.callevex.iframe.web.design.mapper.DesDatagridModelMapper;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 列表模型服务实现
 */
@Service
public class DesDatagridModelService extends MPJBaseServiceImpl<DesDatagridModelMapper, DesDatagridModel> {
    //模糊查询
    public PageRequest pageDesDatagridModel(PageRequest pageRequest, String searchKey, List<String> childrenValues) {
        MPJLambdaWrapper<DesDatagridModel> wrapper = new MPJLambdaWrapper<DesDatagridModel>();
        // Logical-delete conditions on the joined tables are turned off. Because these are left
        // joins, a model with no matching form or data model still appears, with that name null.
        // The group filter applies only when childrenValues is non-empty.
        wrapper.disableSubLogicDel()
            .selectAll(DesDatagridModel.class)
            .select(DesFormModel::getFormName)
            .select(DesDataModel::getModelName)
            .leftJoin(DesFormModel.class, DesFormModel::getFormId, DesDatagridModel::getFormId)
            .leftJoin(DesDataModel.class, DesDataModel::getModelId, DesDatagridModel::getModelId)
            .in(CollUtil.isNotEmpty(childrenValues), DesDatagridModel::getModelGroup, childrenValues)
            .and(StrUtil.isNotEmpty(searchKey), wr -> wr.like(DesDatagridModel::getDatagridName, searchKey).or().like(DesDatagridModel::getDatagridCode, searchKey));
        // The name-or-code OR sits inside and(...), so it stays grouped with the group filter, and
        // an empty searchKey drops it. selectPage fills the records and total into pageRequest
        // itself, which is why that same object is returned.
        baseMapper.selectPage(pageRequest, wrapper);
        return pageRequest;
    }

    public boolean hasRepeat(DesDatagridModel entity) {
        return false;
    }
}
