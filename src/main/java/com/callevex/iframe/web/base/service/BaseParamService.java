/*
 * Manages system parameters. Rows with embed 1 cannot be deleted, and on save only their new value
 * is copied onto the stored row. Other rows are saved with their group cleared and their default
 * value set to the current value. Every method that writes rows calls
 * moduleManager.refreshParamsMap afterwards.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseParam;
import com.callevex.iframe.web.base.mapper.BaseParamMapper;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.module.ModuleManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统参数 服务实现类
 */
@Service
public class BaseParamService extends MPJBaseServiceImpl<BaseParamMapper, BaseParam> {

    @Autowired
    private ModuleManager moduleManager;

    /**
     * 分页列出未归组系统参数
     * */
    public PageRequest pageBaseParam(PageRequest pageRequest, String search) {
        MPJLambdaWrapper<BaseParam> wrapper = new MPJLambdaWrapper<>();
        // Only ungrouped rows are paged, which is how saveBaseParam stores non-embedded
        // parameters. The search sits inside and(...), so its OR cannot widen the null-group
        // filter.
        wrapper.isNull(BaseParam::getParamGroup)
                .and(StrUtil.isNotBlank(search), wr -> wr
                        .like(BaseParam::getParamCode, search).or()
                        .like(BaseParam::getParamName, search)
                )
                .orderByDesc(BaseParam::getParamId);
        return baseMapper.selectPage(pageRequest, wrapper);
    }


    /**
     * 按分组列出系统参数
     * */
    public List<BaseParam> listBaseParam(String paramGroup) {

        MPJLambdaWrapper<BaseParam> wrapper = new MPJLambdaWrapper<>();
        // A blank group drops the filter and returns every parameter, grouped or not, highest id
        // first.
        wrapper.eq( StrUtil.isNotBlank(paramGroup), BaseParam::getParamGroup, paramGroup)
                .orderByDesc(BaseParam::getParamId);
        return baseMapper.selectList(wrapper);
    }


    /**
     * 获取参数分组
     * */
    public List<Map<String, String>> getParamGroup() {

        // Grouping on the one selected column yields one row per distinct non-null group; only
        // paramGroup is populated on these entities.
        List<BaseParam> paramList = baseMapper.selectList(new LambdaQueryWrapper<BaseParam>()
                        .select(BaseParam::getParamGroup)
                        .isNotNull(BaseParam::getParamGroup)
                        .groupBy(BaseParam::getParamGroup)
            );

            List<Map<String, String>> list = paramList.stream()
                    .map((item) -> {
                        // key and tab both carry the group name, one map per group.
                        Map<String, String> map = new HashMap<>();
                        map.put("key", item.getParamGroup());
                        map.put("tab", item.getParamGroup());
                        return map;
                    })
                    .collect(Collectors.toList());

              return  list;
    }


    public void deleteBaseParam(Long id) {

        BaseParam dbEntity = baseMapper.selectById(id);
        if(dbEntity == null)
            throw new BizException("参数不存在");
        // Built-in parameters are rejected before anything is deleted or refreshed.
        if(dbEntity.getEmbed() == 1)
            throw new BizException("内置参数不可删除");
        baseMapper.deleteById(id);
        moduleManager.refreshParamsMap();

    }

    /**
     * 编辑单独编辑参数值
     * */
    public void editBaseParam(List<Map<String, String>> paramList) {

        // Each map needs code and value entries. A code with no matching row updates nothing and
        // raises no error, and built-in rows are updated like any other.
        for(Map<String, String> map : paramList) {
            baseMapper.update(null, new UpdateWrapper<BaseParam>().lambda()
                    .eq(BaseParam::getParamCode, map.get("code"))
                    .set(BaseParam::getParamValue, map.get("value"))
            );
        }
        // The refresh runs once, after all updates.
        moduleManager.refreshParamsMap();

    }

    public BaseParam saveBaseParam(BaseParam entity) {

        // setDefault must run first. For a built-in row with an id, it swaps in the stored row, so
        // only the value changes and the duplicate check sees the stored code.
        entity = setDefault(entity);
        if(hasRepeat(entity))
            throw new BizException("参数编码已存在");
        // After setDefault, a built-in entity already carries the stored flag. This check
        // therefore fires when a request sends an embed other than 1 for the id of a stored
        // built-in row.
        if(entity.getParamId() != null) {
            BaseParam existParam = baseMapper.selectById(entity.getParamId());
            if(existParam.getEmbed() == 1 && entity.getEmbed() != 1)
                throw new BizException("内置参数不可修改");
        }
        // Inserts when no id is set, otherwise updates by id.
        saveOrUpdate(entity);
        moduleManager.refreshParamsMap();
        return entity;

    }

    public BaseParam setDefault(BaseParam entity) {

        // Example: an embedded update with id 3 and value X loads row 3, sets its value to X and
        // returns that row, so every other incoming field is discarded. An embedded entity without
        // an id passes through unchanged.
        if(entity.getEmbed() == 1) { //内置
            if(entity.getParamId() != null) {
                BaseParam dbEntity = baseMapper.selectById(entity.getParamId());
                if(dbEntity == null)
                    throw new BizException("参数不存在");
                dbEntity.setParamValue(entity.getParamValue());
                entity = dbEntity;
            }
        } else { //非内置
            // Non-embedded parameters stay ungrouped, which is what pageBaseParam lists, and their
            // default tracks the latest saved value.
            entity.setParamGroup(null);
            entity.setDefaultValue(entity.getParamValue());
        }
        return entity;

    }

    /**
     * With an id, the row itself is excluded: editing id 5 with code C conflicts only if a row
     * with another id has code C. Without an id, any row with code C conflicts.
     */
    public boolean hasRepeat(BaseParam entity) {
        return baseMapper.exists(
                new LambdaQueryWrapper<BaseParam>()
                        .eq(BaseParam::getParamCode, entity.getParamCode())
                        .ne(entity.getParamId() != null, BaseParam::getParamId, entity.getParamId())
        );
    }

    /**
     * selectOne expects at most one row; hasRepeat keeps codes unique on save, and no match
     * returns null.
     */
    public BaseParam getParamByCode(String paramCode) {
        return baseMapper.selectOne(new LambdaQueryWrapper<BaseParam>().eq(BaseParam::getParamCode, paramCode));
    }
}
