/*
 * Reads a model's relation rows, either all of them or only those marked for cascade delete, and
 * replaces a model's whole relation set on save.
 */
package com.callevex.iframe.web.design.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.design.entity.DesModelRelation;
import com.callevex.iframe.web.design.mapper.DesModelRelationMapper;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DesModelRelationService extends MPJBaseServiceImpl<DesModelRelationMapper, DesModelRelation> {

    /**
     * 获取实体关联信息
     *
     * @param modelId 实体Id
     * @return List<DesModelRelation>
     */
    public List<DesModelRelation> list(Long modelId) {
        return baseMapper.selectList(
                new LambdaQueryWrapper<DesModelRelation>()
                        .eq(DesModelRelation::getModelId, modelId)
        );
    }

    /**
     * 获取实体关联下的级联删除列
     *
     * @param modelId 实体Id
     * @return List<DesModelRelation>
     */
    public List<DesModelRelation> listCasDel(Long modelId) {
        // Only relations with cascadeDelete equal to 1 are returned.
        return baseMapper.selectList(
                new LambdaQueryWrapper<DesModelRelation>()
                        .eq(DesModelRelation::getModelId, modelId)
                        .eq(DesModelRelation::getCascadeDelete, 1)
        );
    }

    public Boolean saveRel(List<DesModelRelation> list, Long modelId) {
        // The model's existing relations are deleted first, so the given list becomes the model's
        // complete relation set.
        baseMapper.delete(
                new LambdaQueryWrapper<DesModelRelation>()
                        .eq(DesModelRelation::getModelId, modelId)
        );
        if (list != null) {
            // Clearing the ids makes the batch insert new rows instead of trying to update the
            // rows just deleted.
            list.forEach(t -> t.setModelRelId(null));
        }
        // The list is passed on unchanged, null included, after the delete has already run.
        return saveOrUpdateBatch(list);
    }

}
