/*
 * Manages the organisation table as a tree. Every tree query reloads all rows ordered by ordNo and
 * builds the tree with TreeUtil, so results reflect the database at call time. Lists of subtree
 * ids drive two things: the parent check on save, and the cascading delete. The delete is refused
 * while any department or user still belongs to an organisation in the subtree. After each save or
 * delete, the BaseOrg translation cache group is reloaded so organisation names shown elsewhere
 * follow the change.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.base.entity.BaseDept;
import com.callevex.iframe.web.base.entity.BaseOrg;
import com.callevex.iframe.web.base.entity.BaseUser;
import com.callevex.iframe.web.base.mapper.BaseDeptMapper;
import com.callevex.iframe.web.base.mapper.BaseOrgMapper;
import com.callevex.iframe.web.base.mapper.BaseUserMapper;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.utils.SecurityUtil;
import com.callevex.iframe.web.common.utils.TreeUtil;
import com.callevex.iframe.web.config.trans.EasyTransDicCacheService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * <p>
 * 组织机构 服务实现类
 * </p>
 */
@Service
public class BaseOrgService extends MPJBaseServiceImpl<BaseOrgMapper, BaseOrg> {

    /**
     * Used only for the department guard in removeBatchById.
     */
    @Resource
    private BaseDeptMapper baseDeptMapper;

    /**
     * Used only for the user guard in removeBatchById.
     */
    @Resource
    private BaseUserMapper baseUserMapper;

    @Resource
    private EasyTransDicCacheService easyTransDicCacheService;

    /**
     * 按顺序号查询全部组织机构
     */
    public List<BaseOrg> listAllByOrder() {
        return baseMapper.selectList(new LambdaQueryWrapper<BaseOrg>().orderByAsc(BaseOrg::getOrdNo));
    }

    /**
     * 全部组织机构的树
     */
    public List<BaseOrg> tree() {
        return TreeUtil.buildTree(listAllByOrder());
    }

    /**
     * 当前登录人所在组织机构及其下级的树；includeSelf 为 false 时只返回下级。
     * 内置超级管理员返回全部组织机构的树
     */
    public List<BaseOrg> treeWithLoginUser(boolean includeSelf) {
        LoginUser loginUser = SecurityUtil.getLoginUser();
        // With no logged-in user, Assert.notNull throws IllegalArgumentException carrying this
        // message.
        Assert.notNull(loginUser, "当前登陆人不能为空");
        List<BaseOrg> tree = tree();
        // The root user gets the whole tree, which was already built above.
        if (loginUser.isRoot()) {
            return tree;
        }
        // If the user's orgId is not in the tree, org is null and an empty list is returned.
        BaseOrg org = TreeUtil.findOneById(tree, loginUser.getOrgId());
        List<BaseOrg> result = new ArrayList<>();
        if (org != null) {
            if (includeSelf) {
                result.add(org);
            } else {
                result.addAll(org.getChildren());
            }
        }
        return result;
    }

    /**
     * 获取组织机构的全部下级id,includeSelf 决定是否包含自身id
     */
    public List<Long> getChildrenIds(Long orgId, boolean includeSelf) {
        // Builds the full tree on every call, so the cost grows with the total number of
        // organisations, not with the subtree size.
        return TreeUtil.getChildIds(tree(), orgId, includeSelf);
    }

    /**
     * 获取组织机构的全部下级id,不包含自身id
     */
    public List<Long> getChildrenOrgIds(Long orgId) {
        return getChildrenIds(orgId, false);
    }

    /**
     * 按id查询组织机构,按顺序号排序
     */
    public List<BaseOrg> listOrgByIds(List<Long> orgIds) {
        // Null or empty input returns an empty list without querying, so no query with an empty IN
        // list is issued.
        if (CollUtil.isEmpty(orgIds)) {
            return new ArrayList<>();
        }
        return baseMapper.selectList(new LambdaQueryWrapper<BaseOrg>()
                .in(BaseOrg::getOrgId, orgIds)
                .orderByAsc(BaseOrg::getOrdNo));
    }

    /**
     * 组织机构编码是否已被其他组织机构使用
     */
    public boolean hasRepeat(BaseOrg entity) {
        // The ne condition applies only when orgId is set. A new organisation is checked against
        // every row; editing org 7 is checked against every row except 7.
        return baseMapper.exists(new LambdaQueryWrapper<BaseOrg>()
                .eq(BaseOrg::getOrgCode, entity.getOrgCode())
                .ne(entity.getOrgId() != null, BaseOrg::getOrgId, entity.getOrgId()));
    }

    /**
     * 保存组织机构,上级组织机构不能是自己或自己的下级
     */
    public BaseOrg saveOrUpdateBaseOrg(BaseOrg entity) {
        // Only updates are checked. A new organisation skips both the null-parent and the cycle
        // checks.
        if (entity.getOrgId() != null) {
            if (entity.getOrgPid() == null) {
                throw new BizException("上级组织机构不能为空！");
            }
            // Example: with tree 1→2→3, editing 2 gives ids [2,3]. A pid of 3 or 2 is rejected,
            // while a pid of 1 is accepted.
            List<Long> childrenIds = getChildrenIds(entity.getOrgId(), true);
            if (childrenIds.contains(entity.getOrgPid())) {
                throw new BizException("上级组织机构不能是自己或自己的下级");
            }
        }
        // After an insert, MyBatis-Plus writes the generated id into entity, so the returned
        // object carries it.
        this.saveOrUpdate(entity);
        easyTransDicCacheService.reloadGroupTransCache(BaseTransCacheServiceProvider.GROUP_BASE_ORG);
        return entity;
    }

    /**
     * 删除组织机构及其全部下级组织机构；其中仍有部门或用户时拒绝删除
     *
     * @param orgId 组织机构id
     * @return 删除的组织机构数
     */
    @Transactional(rollbackFor = Exception.class)
    public int removeBatchById(Long orgId) {
        // The list includes orgId itself, so an empty result means orgId is not in the tree at
        // all.
        List<Long> ids = getChildrenIds(orgId, true);
        if (ids.isEmpty()) {
            throw new BizException("组织机构不存在");
        }
        // Both guards run before any delete, so a refusal removes nothing.
        if (baseDeptMapper.exists(new LambdaQueryWrapper<BaseDept>().in(BaseDept::getOrgId, ids))) {
            throw new BizException("组织机构下存在部门，不能删除");
        }
        if (baseUserMapper.exists(new LambdaQueryWrapper<BaseUser>().in(BaseUser::getOrgId, ids))) {
            throw new BizException("组织机构下存在用户，不能删除");
        }
        // Returns the number of rows deleted. The cache reload follows, so it sees the rows
        // already removed.
        int i = baseMapper.deleteBatchIds(ids);
        easyTransDicCacheService.reloadGroupTransCache(BaseTransCacheServiceProvider.GROUP_BASE_ORG);
        return i;
    }
}
