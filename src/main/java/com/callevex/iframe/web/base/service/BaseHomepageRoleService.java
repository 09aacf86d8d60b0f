/*
 * Keeps the links between a homepage and roles. It pages all links, replaces the whole role set of
 * one page, and lists the links for a page id.
 */
package com.callevex.iframe.web.base.service;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseHomepageRole;
import com.callevex.iframe.web.base.mapper.BaseHomepageRoleMapper;
import com.callevex.iframe.web.common.pojo.PageRequest;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 首页信息权限表 服务实现类
 * </p>
 *
 */
@Service
public class BaseHomepageRoleService extends MPJBaseServiceImpl<BaseHomepageRoleMapper, BaseHomepageRole> {
    public PageRequest pageBaseHomepageRole(PageRequest  pageRequest) {
        MPJLambdaWrapper<BaseHomepageRole> wrapper = new MPJLambdaWrapper<>();
        // No condition is set, so every link row is paged.
        baseMapper.selectPage(pageRequest,wrapper);
        return pageRequest;
    }

    public boolean hasRepeat(BaseHomepageRole entity) {
        // Always false, so no duplicate check is made.
        return false;
    }

    /**
     * Replaces the page's role set rather than adding to it. All existing rows for pageId are
     * deleted, then one row is written for each array element, duplicates included. Because this
     * runs in one transaction, a failed insert restores the old set. An empty array leaves the
     * page with no roles.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addRoleUsers(Long pageId, Long[] roleIds) {
        baseMapper.delete(new MPJLambdaWrapper<BaseHomepageRole>().eq(BaseHomepageRole::getPageId, pageId));
        List<BaseHomepageRole> baseHomepageRoleList =  IntStream.range(0, roleIds.length)
                .mapToObj(i -> {
                    BaseHomepageRole baseHomepageRole = new BaseHomepageRole();
                    baseHomepageRole.setPageId(pageId);
                    baseHomepageRole.setRoleId(roleIds[i]);
                    return baseHomepageRole;
                })
                .collect(Collectors.toList());
        // The new link objects carry no id before this call.
        this.saveOrUpdateBatch(baseHomepageRoleList);
    }

    /**
     * 根据pageId获取首页角色关联列表
     */
    public List<BaseHomepageRole> getRoleByPageId(Long pageId) {
        return baseMapper.selectList(new MPJLambdaWrapper<BaseHomepageRole>().eq(BaseHomepageRole::getPageId, pageId));
    }
}
