/*
 * Department service that stores, queries and shapes an organisation's departments, and implements
 * the workflow API that reads them. Reads that need hierarchy load every department of one
 * organisation ordered by ordNo and hand the list to TreeUtil. Descendant lookups, cascading
 * deletes and parent validation all work from that tree. Every write path refreshes the EasyTrans
 * dictionary cache for the department group so that cached translations follow the table.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseDept;
import com.callevex.iframe.web.base.entity.BaseUser;
import com.callevex.iframe.web.base.mapper.BaseDeptMapper;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.interfaces.workflow.WfDeptApi;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.pojo.workflow.WfDept;
import com.callevex.iframe.web.common.utils.SecurityUtil;
import com.callevex.iframe.web.common.utils.TreeUtil;
import com.callevex.iframe.web.config.trans.EasyTransDicCacheService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class BaseDeptService extends MPJBaseServiceImpl<BaseDeptMapper, BaseDept> implements WfDeptApi {
    /**
     * Cache group key given to reloadGroupTransCache; deleteById and saveOrUpdateDept refresh this
     * group after writing.
     */
    private static final String GROUP_CODE = "BaseDept";

    @Autowired
    private EasyTransDicCacheService easyTransDicCacheService;

    public List<BaseDept> listAllByOrder(Long orgId) {
        return baseMapper.selectList(new LambdaQueryWrapper<BaseDept>()
                .eq(BaseDept::getOrgId, orgId)
                .orderByAsc(BaseDept::getOrdNo)
        );
    }

    /**
     * Rebuilds the tree from the database on every call; nothing is cached here.
     */
    public List<BaseDept> tree(Long orgId) {
        return TreeUtil.buildTree(listAllByOrder(orgId));
    }

    public List<BaseDept> treeWithLoginUser() {
        LoginUser loginUser = SecurityUtil.getLoginUser();
        // Assert.notNull throws IllegalArgumentException with this message when no user is logged
        // in.
        Assert.notNull(loginUser,"当前登陆人不能为空");
        Long orgId = loginUser.getOrgId();
        return TreeUtil.buildTree(listAllByOrder(orgId));
    }

    /**
     * Loads the full tree of the organisation just to collect the ids under deptId; includeSelf
     * decides whether deptId itself is in the result.
     */
    public List<Long> getChildrenIds(Long orgId, Long deptId, boolean includeSelf) {
        List<BaseDept> tree = tree(orgId);
        return TreeUtil.getChildIds(tree, deptId, includeSelf);
    }

    public boolean hasRepeat(BaseDept entity) {
        // Department codes are compared across all organisations, since no orgId condition is
        // applied.
        return baseMapper.exists(new LambdaQueryWrapper<BaseDept>()
                .eq(BaseDept::getDeptCode, entity.getDeptCode())
                .ne(entity.getDeptId() != null, BaseDept::getDeptId, entity.getDeptId())
        );
    }

    /**
     * 删除部门，请判断是否已经关联部门数据再删除
     * 本方法会将这些部门的所有子部门全部删除
     *
     * @param orgId  机构id
     * @param deptId 部门id
     */
    public int deleteById(Long orgId, Long deptId) {
        List<BaseDept> tree = tree(orgId);
        // The id list includes deptId itself, so the department and all its descendants go in one
        // batch delete.
        List<Long> ids = TreeUtil.getChildIds(tree, deptId, true);
        int i = baseMapper.deleteBatchIds(ids);
        // Runs after the delete so cached names no longer resolve for removed departments.
        reloadTransCache();
        return i;
    }

    /**
     * 刷新easytrans缓存
     */
    public void reloadTransCache() {
        easyTransDicCacheService.reloadGroupTransCache(GROUP_CODE);
    }

    /**
     * 部门分页查询
     */
    public PageRequest deptPage(PageRequest pageRequest, Long orgId, String search) {
        MPJLambdaWrapper<BaseDept> wrapper = new MPJLambdaWrapper<>();

        wrapper.selectAll(BaseDept.class)
                .select(BaseDept::getDeptName)
                .select(BaseDept::getDeptCode)
                .select(BaseDept::getDeptFullName)
                .eq(orgId != null, BaseDept::getOrgId, orgId)
                .and(StrUtil.isNotEmpty(search), subWrapper -> {
                    subWrapper.like(BaseDept::getDeptName, search).or()
                            .like(BaseDept::getDeptCode, search).or()
                            .like(BaseDept::getDeptFullName, search);
                })
                .orderByDesc(BaseDept::getDeptId);

        // The page results are written into pageRequest itself, which is why that same object is
        // returned.
        baseMapper.selectJoinPage(pageRequest, BaseDept.class, wrapper);
        return pageRequest;
    }

    public List<BaseDept> listByOrgId(Long orgId) {
        MPJLambdaWrapper<BaseDept> wrapper = new MPJLambdaWrapper<>();

        // With a null orgId no filter is applied and departments of every organisation are
        // returned.
        wrapper.eq(orgId != null, BaseDept::getOrgId, orgId)
                .orderByDesc(BaseDept::getDeptId);

        return baseMapper.selectList(wrapper);
    }

    public BaseDept getDeptByUserId(Long userId) {
        MPJLambdaWrapper<BaseDept> wrapper = new MPJLambdaWrapper<>();

        // Finds the user's department by joining users on deptId and filtering on the user's id.
        wrapper.leftJoin(BaseUser.class, BaseUser::getDeptId, BaseDept::getDeptId)
                .eq(userId != null, BaseUser::getUserId, userId);

        return baseMapper.selectOne(wrapper);
    }

    public String getNameById(String deptId) {
        // Non-numeric ids yield null instead of throwing.
        if (NumberUtil.isLong(deptId)) {
            BaseDept baseDept = this.getById(Long.valueOf(deptId));
            if (ObjectUtil.isNotEmpty(baseDept)) {
                return baseDept.getDeptName();
            }
        }
        return null;
    }

    public String getSupervisorIdByDeptId(String deptId) {
        // Unlike getNameById, a non-numeric id makes Long.valueOf throw NumberFormatException.
        BaseDept baseDept = this.getById(Long.valueOf(deptId));
        if (ObjectUtil.isNotEmpty(baseDept)) {
            return baseDept.getManager() == null ? null : String.valueOf(baseDept.getManager());
        } else {
            return null;
        }
    }

    @Override
    public List<WfDept> wfDeptList(String orgId, String searchKey) {
        // All ids are converted to strings for the workflow side. A blank orgId returns an empty
        // list without querying.
        if (StrUtil.isNotEmpty(orgId)) {
            return this.listByOrgId(Long.valueOf(orgId)).stream()
                    .map(baseDept -> WfDept.builder()
                            .id(baseDept.getDeptId().toString())
                            .name(baseDept.getDeptName())
                            .parentId(baseDept.getDeptPid().toString())
                            .orgId(baseDept.getOrgId().toString())
                            .sortCode(baseDept.getOrdNo())
                            .build()).collect(Collectors.toList());
        } else {
            return ListUtil.empty();
        }
    }

    /**
     * 获取某部门下的子部门id列表,不包含自身id
     */
    public List<Long> getChildrenDeptIds(Long deptId) {
        BaseDept baseDept = this.getById(deptId);
        // An unknown deptId gives an empty list, because the organisation, and thus the tree,
        // cannot be found.
        if (ObjectUtil.isNotEmpty(baseDept)) {
            List<BaseDept> tree = this.tree(baseDept.getOrgId());
            return TreeUtil.getChildIds(tree, deptId, false);
        }
        return new ArrayList<>();
    }

    /**
     * 获取某部门下的子部门id列表,includeSelf可以判断是否包含自身id
     */
    public List<Long> getChildrenIds(Long deptId, boolean includeSelf) {
        BaseDept baseDept = this.getById(deptId);
        if (ObjectUtil.isNotEmpty(baseDept)) {
            List<BaseDept> tree = this.tree(baseDept.getOrgId());
            return TreeUtil.getChildIds(tree, deptId, includeSelf);
        }
        return new ArrayList<>();
    }


    public BaseDept saveOrUpdateDept(BaseDept entity) {
        if (entity.getDeptId() != null) {
            // Only updates are checked; a new department may be saved with no parent.
            if (entity.getDeptPid() == null) {
                throw new BizException("父级部门不能为空！");
            }
            // Includes the department itself, so it cannot become its own parent. Example: dept 5
            // has child 8; setting pid to 8 finds 8 in [5, 8] and is rejected, which prevents a
            // cycle in the tree.
            List<Long> childrenIds = getChildrenIds(entity.getDeptId(), true);
            if (childrenIds.contains(entity.getDeptPid())) {
                throw new BizException("父级部门不能是自己或自己的子级");
            }
        }
        this.saveOrUpdate(entity);
        this.reloadTransCache();
        return entity;
    }

    public List<BaseDept> getDeptTreeByFilter(Long orgId, String deptIds) {
        List<Long> deptIdList = new ArrayList<>();
        // Blank fragments are skipped, so "3,,7" becomes [3, 7]. A non-numeric fragment makes
        // Long.valueOf throw.
        if (StrUtil.isNotEmpty(deptIds)) {
            deptIdList = StrUtil.split(deptIds, ",").stream()
                    .filter(CharSequenceUtil::isNotEmpty)
                    .map(Long::valueOf)
                    .collect(Collectors.toList());
        }
        MPJLambdaWrapper<BaseDept> wrapper = new MPJLambdaWrapper<>();
        wrapper.selectAll(BaseDept.class)
                .eq(orgId != null, BaseDept::getOrgId, orgId)
                .in(!deptIdList.isEmpty(), BaseDept::getDeptId, deptIdList)
                .orderByAsc(BaseDept::getOrdNo);
        List<BaseDept> list = baseMapper.selectList(wrapper);
        // The tree is built only from the rows selected here.
        return TreeUtil.buildTree(list);
    }
}
