/*
 * Creates, updates and searches module configurations. Creation derives the module code from the
 * main model code and rejects a code that already exists. Paged and full listings share one search
 * condition that matches the key against three columns, newest id first. The class declares a
 * cache name, and none of the methods shown here is cached.
 */
package com.callevex.iframe.web.design.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.design.entity.DesModuleConfig;
import com.callevex.iframe.web.design.mapper.DesModuleConfigMapper;

import java.util.List;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.stereotype.Service;

@Service
@CacheConfig(cacheNames = DesModuleConfigService.CACHE_NAME)
public class DesModuleConfigService extends MPJBaseServiceImpl<DesModuleConfigMapper, DesModuleConfig> {
    public static final String CACHE_NAME = "DesModuleConfig";

    /**
     * 模块配置保存(新增)
     *
     * @param desModuleConfig desModuleConfig
     */
    public void saveDesModuleConfig(DesModuleConfig desModuleConfig) {
        // The module code is taken from the main model code, and the duplicate check below uses
        // that value.
        String moduleCode = desModuleConfig.getMainModelCode();

        DesModuleConfig temp = getByModuleCode(moduleCode);
        // An existing config with the same code stops the save with a business exception that
        // names the code.
        if (temp != null) {
            throw new BizException("模块编码 [ " + moduleCode + " ] 已经存在!");
        }
        desModuleConfig.setModuleCode(moduleCode);
        // New configs are always stored with embed set to 0.
        desModuleConfig.setEmbed(0);

        save(desModuleConfig);
    }

    /**
     * 根据模块编码获取模块配置
     *
     * @param moduleCode moduleCode
     * @return DesModuleConfig
     */
    private DesModuleConfig getByModuleCode(String moduleCode) {
        // This expects at most one row per module code.
        return baseMapper.selectOne(
                new QueryWrapper<DesModuleConfig>()
                        .lambda()
                        .eq(DesModuleConfig::getModuleCode, moduleCode)
        );
    }

    /**
     * 模块配置更新
     *
     * @param desModuleConfig desModuleConfig
     */
    public void updateDesModuleConfig(DesModuleConfig desModuleConfig) {
        // Updates by id with no duplicate-code check, unlike the save path.
        updateById(desModuleConfig);
    }

    /**
     * 分页获取
     *
     * @param pageRequest pageRequest
     * @param searchKey   searchKey
     * @return PageRequest
     */
    public PageRequest pageModuleConfig(PageRequest pageRequest, String searchKey) {
        return baseMapper.selectPage(pageRequest, getQueryWrapperBySearchKey(searchKey));
    }

    /**
     * 获取所有模块配置
     *
     * @param searchKey searchKey
     * @return List<DesModuleConfig>
     */
    public List<DesModuleConfig> listModuleConfig(String searchKey) {
        return baseMapper.selectList(getQueryWrapperBySearchKey(searchKey));
    }

    /**
     * 构建动态查询包装器
     *
     * @param searchKey searchKey
     * @return Wrapper
     */
    private Wrapper getQueryWrapperBySearchKey(String searchKey) {
        // A non-blank key matches any of module code, module name or main model code; for example,
        // "ord" finds rows whose code or name contains "ord". A blank key drops all three like
        // conditions, and results are always ordered by id descending.
        return new QueryWrapper<DesModuleConfig>()
                .lambda()
                // 模块代码
                .like(StrUtil.isNotBlank(searchKey), DesModuleConfig::getModuleCode, searchKey)
                // 模块名称
                .or()
                .like(StrUtil.isNotBlank(searchKey), DesModuleConfig::getModuleName, searchKey)
                // 主模型编码
                .or()
                .like(StrUtil.isNotBlank(searchKey), DesModuleConfig::getMainModelCode, searchKey)
                // id倒序
                .orderByDesc(DesModuleConfig::getId);
    }

}
