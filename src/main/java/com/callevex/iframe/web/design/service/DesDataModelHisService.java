/*
 * Lists the change history of data models and turns each entry's stored column JSON back into
 * column objects.
 */
package com.callevex.iframe.web.design.service;

import com.alibaba.fastjson2.JSONArray;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.design.entity.DesDataModelColumn;
import com.callevex.iframe.web.design.entity.DesDataModelHis;
import com.callevex.iframe.web.design.mapper.DesDataModelHisMapper;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 数据模型历史服务实现类
 */
@Component
public class DesDataModelHisService extends MPJBaseServiceImpl<DesDataModelHisMapper, DesDataModelHis> {

    /**
     * 查询数据模型操作历史列表
     *
     * @param modelId 数据模型id
     */
    public List<DesDataModelHis> listDataModelHis(Long modelId) {
        // A null modelId drops the filter and returns the history of every model, latest
        // modification first.
        List<DesDataModelHis> list = baseMapper.selectList(
            new QueryWrapper<DesDataModelHis>().lambda()
                .eq(modelId != null, DesDataModelHis::getModelId, modelId)
                .orderByDesc(BaseEntity::getModifyTime)
        );
        list.forEach(x -> {
                // Parses the stored JSON array into DesDataModelColumn objects and attaches them
                // to the same entry, so callers get the columns without parsing.
                List<DesDataModelColumn> desDataModelColumns = JSONArray.parseArray(x.getColumnJson(), DesDataModelColumn.class);
                x.setColumns(desDataModelColumns);
        });
        return list;
    }

}
