/*
 * Looks up form models by form code or by id through the inherited base mapper; both return null
 * when nothing matches.
 */
package com.callevex.iframe.web.design.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.design.entity.DesFormModel;
import com.callevex.iframe.web.design.mapper.DesFormModelMapper;

import org.springframework.stereotype.Service;

/**
 * 表单模型服务
 */
@Service
public class DesFormModelService extends MPJBaseServiceImpl<DesFormModelMapper, DesFormModel> {

    /**
     * 按表单编码查询表单模型
     *
     * @param formCode formCode
     * @return DesFormModel，不存在时为 null
     */
    public DesFormModel getByFormCode(String formCode) {
        // selectOne expects at most one row per form code; MyBatis-Plus throws when several rows
        // match.
        return baseMapper.selectOne(new LambdaQueryWrapper<DesFormModel>().eq(DesFormModel::getFormCode, formCode));
    }

    /**
     * 按表单id查询表单模型
     *
     * @param formId formId
     * @return DesFormModel，不存在时为 null
     */
    public DesFormModel getByFormId(Long formId) {
        return baseMapper.selectById(formId);
    }
}
