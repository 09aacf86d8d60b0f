/*
 * Lists the recorded synchronisations of data models with their tables.
 */
package com.callevex.iframe.web.design.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.design.entity.DesDataModelSync;
import com.callevex.iframe.web.design.mapper.DesDataModelSyncMapper;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 数据模型同步历史服务实现类
 */
@Component
public class DesDataModelSyncService extends MPJBaseServiceImpl<DesDataModelSyncMapper, DesDataModelSync> {

    /**
     * 查询同步历史列表
     *
     * @param modelId 数据模型id
     */
    public List<DesDataModelSync> listDataModelSync(Long modelId) {
        // A null modelId returns the sync records of every model, highest record id first.
        return baseMapper.selectList(
            new QueryWrapper<DesDataModelSync>().lambda()
                .eq(modelId != null, DesDataModelSync::getModelId, modelId)
                .orderByDesc(DesDataModelSync::getModelSyncId)
        );
    }

}
