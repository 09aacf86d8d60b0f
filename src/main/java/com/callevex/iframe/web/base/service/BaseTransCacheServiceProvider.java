/*
 * Supplies five translation cache groups: users, departments, organisations, roles and positions.
 * Each group is a GroupTransCache built from a group name, a supplier of an id→name map, and an
 * optional supplier of cascaded names; only the department group has one. The suppliers query the
 * database each time they run, so reloading a group picks up current rows. BaseOrgService reloads
 * GROUP_BASE_ORG after each save or delete.
 */
package com.callevex.iframe.web.base.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.callevex.iframe.web.base.entity.BaseDept;
import com.callevex.iframe.web.base.entity.BaseOrg;
import com.callevex.iframe.web.base.entity.BasePosition;
import com.callevex.iframe.web.base.entity.BaseRole;
import com.callevex.iframe.web.base.entity.BaseUser;
import com.callevex.iframe.web.base.mapper.BaseDeptMapper;
import com.callevex.iframe.web.base.mapper.BaseOrgMapper;
import com.callevex.iframe.web.base.mapper.BasePositionMapper;
import com.callevex.iframe.web.base.mapper.BaseRoleMapper;
import com.callevex.iframe.web.base.mapper.BaseUserMapper;
import com.callevex.iframe.web.common.utils.CascadeUtil;
import com.callevex.iframe.web.config.trans.GroupTransCache;
import com.callevex.iframe.web.config.trans.TransCache;
import com.callevex.iframe.web.config.trans.TransCacheServiceProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 基础数据翻译缓存：用户(BaseUser,用户ID -> 员工姓名)、部门(BaseDept,部门ID -> 部门名称,
 * 级联为 上级部门/.../部门名称)、组织机构(BaseOrg)、角色(BaseRole)与岗位(BasePosition)(ID -> 名称)。每次加载时从数据库读取,因此刷新分组即可取到最新数据
 */
@Service
public class BaseTransCacheServiceProvider implements TransCacheServiceProvider {

    /**
     * Other services use these group names as keys when reloading a group, for example
     * BaseOrgService with GROUP_BASE_ORG.
     */
    public static final String GROUP_BASE_USER = "BaseUser";

    public static final String GROUP_BASE_DEPT = "BaseDept";

    public static final String GROUP_BASE_ORG = "BaseOrg";

    public static final String GROUP_BASE_ROLE = "BaseRole";

    public static final String GROUP_BASE_POSITION = "BasePosition";

    @Resource
    private BaseUserMapper baseUserMapper;

    @Resource
    private BaseDeptMapper baseDeptMapper;

    @Resource
    private BaseOrgMapper baseOrgMapper;

    @Resource
    private BaseRoleMapper baseRoleMapper;

    @Resource
    private BasePositionMapper basePositionMapper;

    @Override
    public List<TransCache> provides() {
        List<TransCache> caches = new ArrayList<>();
        // A null third argument means this group has no cascade map.
        caches.add(new GroupTransCache(GROUP_BASE_USER, this::userNames, null));
        caches.add(new GroupTransCache(GROUP_BASE_DEPT, () -> GroupTransCache.names(listDepts(), BaseDept::getDeptId, BaseDept::getDeptName),
                this::deptCascadeNames));
        // The select limits the query to the id and name columns, and ordNo sets the order rows
        // are read in.
        caches.add(new GroupTransCache(GROUP_BASE_ORG, () -> GroupTransCache.names(baseOrgMapper.selectList(new LambdaQueryWrapper<BaseOrg>()
                .select(BaseOrg::getOrgId, BaseOrg::getOrgName).orderByAsc(BaseOrg::getOrdNo)), BaseOrg::getOrgId, BaseOrg::getOrgName), null));
        caches.add(new GroupTransCache(GROUP_BASE_ROLE, () -> GroupTransCache.names(baseRoleMapper.selectList(new LambdaQueryWrapper<BaseRole>()
                .select(BaseRole::getRoleId, BaseRole::getRoleName).orderByAsc(BaseRole::getOrdNo)), BaseRole::getRoleId, BaseRole::getRoleName), null));
        caches.add(new GroupTransCache(GROUP_BASE_POSITION, () -> GroupTransCache.names(basePositionMapper.selectList(new LambdaQueryWrapper<BasePosition>()
                .select(BasePosition::getPositionId, BasePosition::getPositionName).orderByAsc(BasePosition::getOrdNo)),
                BasePosition::getPositionId, BasePosition::getPositionName), null));
        return caches;
    }

    /**
     * 用户：用户ID -> 员工姓名
     */
    private Map<String, String> userNames() {
        return GroupTransCache.names(baseUserMapper.selectList(new LambdaQueryWrapper<BaseUser>()
                .select(BaseUser::getUserId, BaseUser::getEmpName)
                .orderByAsc(BaseUser::getOrdNo)), BaseUser::getUserId, BaseUser::getEmpName);
    }

    /**
     * 部门级联：部门ID -> 上级部门/.../部门名称
     */
    private Map<String, String> deptCascadeNames() {
        // Depends on index alignment. items is built in the same order as depts, so items.get(i)
        // always belongs to depts.get(i).
        List<BaseDept> depts = listDepts();
        List<CascadeUtil.CascadeItem> items = new ArrayList<>();
        depts.forEach(dept -> items.add(new CascadeUtil.CascadeItem(dept.getDeptId(), dept.getDeptPid(), dept.getDeptName())));
        // CascadeUtil.cascade returns nothing, and its result is read back from each item's
        // cascade text. For example, dept 2 "Sales" under dept 1 "HQ" maps to "HQ/Sales".
        CascadeUtil.cascade(items, "/");
        // Keys are the string form of deptId, and the LinkedHashMap keeps the ordNo order of the
        // query.
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < depts.size(); i++) {
            map.put(String.valueOf(depts.get(i).getDeptId()), items.get(i).getCascadeText());
        }
        return map;
    }

    /**
     * Also reads deptPid because the cascade needs each parent link. Both department suppliers
     * call this method, so each of them issues its own query.
     */
    private List<BaseDept> listDepts() {
        return baseDeptMapper.selectList(new LambdaQueryWrapper<BaseDept>()
                .select(BaseDept::getDeptId, BaseDept::getDeptPid, BaseDept::getDeptName)
                .orderByAsc(BaseDept::getOrdNo));
    }
}
