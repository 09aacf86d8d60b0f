/*
 * Adapts the base user, organization, department, role and position tables into the workflow
 * module's own user, org, dept, role and position types. Each list method loads rows through the
 * matching service and maps them with the entity's converter. The lookup methods parse the
 * workflow side's string ids into Long keys for the queries and return ids as strings. No state is
 * kept between calls beyond the injected services.
 */
package com.callevex.iframe.web.base.service.workflow;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseDept;
import com.callevex.iframe.web.base.entity.BaseOrg;
import com.callevex.iframe.web.base.entity.BasePosition;
import com.callevex.iframe.web.base.entity.BaseRole;
import com.callevex.iframe.web.base.entity.BaseRoleUser;
import com.callevex.iframe.web.base.entity.BaseUser;
import com.callevex.iframe.web.base.entity.BaseUserPosition;
import com.callevex.iframe.web.base.service.BaseDeptService;
import com.callevex.iframe.web.base.service.BaseOrgService;
import com.callevex.iframe.web.base.service.BasePositionService;
import com.callevex.iframe.web.base.service.BaseRoleService;
import com.callevex.iframe.web.base.service.BaseRoleUserService;
import com.callevex.iframe.web.base.service.BaseUserService;
import com.callevex.iframe.web.common.consts.ComConst;
import com.callevex.iframe.web.common.interfaces.workflow.WorkFlowApi;
import com.callevex.iframe.web.common.pojo.workflow.WfDept;
import com.callevex.iframe.web.common.pojo.workflow.WfOrg;
import com.callevex.iframe.web.common.pojo.workflow.WfPosition;
import com.callevex.iframe.web.common.pojo.workflow.WfRole;
import com.callevex.iframe.web.common.pojo.workflow.WfUser;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 基础工作流API实现
 *
 */
@Service
public class BaseWorkFlowService implements WorkFlowApi {
    /**
     * Spring injects these services; every method below only reads through them.
     */
    @Autowired
    private BaseUserService userService;

    @Autowired
    private BaseOrgService orgService;

    @Autowired
    private BaseDeptService deptService;

    @Autowired
    private BaseRoleService roleService;

    @Autowired
    private BasePositionService positionService;

    @Autowired
    private BaseRoleUserService roleUserService;

    @Override
    public List<WfUser> userList() {
        List<BaseUser> list = userService.list();
        List<WfUser> userList = list.stream().map(BaseUser::toWfUser).collect(Collectors.toList());
        // A root user built from the default root user and org ids, with department id "0", is
        // appended after the database users on every call, so the workflow sees it although no row
        // backs it.
        userList.add(
            WfUser.builder()
                .userId(ComConst.DEF_ROOT_USER_ID.toString())
                .userName("超级管理员")
                .empName("超级管理员")
                .orgId(ComConst.DEF_ROOT_ORG_ID.toString())
                .deptId("0")
                .build()
        );
        return userList;
    }

    @Override
    public List<WfOrg> orgList() {
        // Rows are sorted by ordNo descending, so a higher ordNo comes first; the department, role
        // and position lists use the same ordering.
        List<BaseOrg> list = orgService.list(new LambdaQueryWrapper<BaseOrg>().orderByDesc(BaseOrg::getOrdNo));
        return list.stream().map(BaseOrg::toWfOrg).collect(Collectors.toList());
    }

    @Override
    public List<WfDept> deptList() {
        List<BaseDept> list = deptService.list(new LambdaQueryWrapper<BaseDept>().orderByDesc(BaseDept::getOrdNo));
        return list.stream().map(BaseDept::toWfDept).collect(Collectors.toList());
    }

    @Override
    public List<WfRole> roleList() {
        List<BaseRole> list = roleService.list(new LambdaQueryWrapper<BaseRole>().orderByDesc(BaseRole::getOrdNo));
        return list.stream().map(BaseRole::toWfRole).collect(Collectors.toList());
    }

    @Override
    public List<WfPosition> positionList() {
        List<BasePosition> list = positionService.list(new LambdaQueryWrapper<BasePosition>().orderByDesc(BasePosition::getOrdNo));
        return list.stream().map(BasePosition::toWfPosition).collect(Collectors.toList());
    }

    /**
     * 获取某个部门的主管ID
     */
    @Override
    public String getSupervisorIdByDeptId(String deptId) {
        // Long.valueOf throws NumberFormatException when deptId is null or not numeric.
        BaseDept baseDept = deptService.getById(Long.valueOf(deptId));
        if (ObjectUtil.isNotEmpty(baseDept)) {
            // An unknown department and a department without a manager both yield null; otherwise
            // the manager id comes back as its decimal string, e.g. manager 15 gives "15".
            return baseDept.getManager() == null ? null : String.valueOf(baseDept.getManager());
        }
        return null;
    }

    @Override
    public List<String> getUserIdsByRoleIds(List<String> roleIdList) {
        LambdaQueryWrapper<BaseRoleUser> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        // Role ids are parsed to Long before the IN filter, so a non-numeric id fails here with
        // NumberFormatException.
        lambdaQueryWrapper.in(BaseRoleUser::getRoleId, roleIdList.stream().map(Long::valueOf).collect(Collectors.toList()));
        List<BaseRoleUser> baseRoleUsers = roleUserService.list(lambdaQueryWrapper);
        // Each role-user row gives one id, with no de-duplication: user 7 linked to roles 1 and 2,
        // queried with ["1","2"], comes back as ["7","7"].
        return baseRoleUsers.stream().map(BaseRoleUser::getUserId).map(String::valueOf).collect(Collectors.toList());
    }

    @Override
    public List<String> getUserIdsByPositionIds(List<String> positionIdList) {
        // A null or empty list returns a new empty list without querying.
        if (ObjectUtil.isNotEmpty(positionIdList)) {
            // The inner join keeps only users with a user-position row for one of the given
            // positions; each matching link is its own row, so a user holding two listed positions
            // is returned twice.
            MPJLambdaWrapper<BaseUser> wrapper = new MPJLambdaWrapper<BaseUser>()
                .selectAll(BaseUser.class)
                .innerJoin(BaseUserPosition.class, BaseUserPosition::getUserId, BaseUser::getUserId)
                .in(BaseUserPosition::getPositionId, positionIdList.stream().map(Long::valueOf).collect(Collectors.toList()));
            return userService.list(wrapper).stream()
                .map(BaseUser::getUserId)
                .map(String::valueOf)
                .collect(Collectors.toList());
        } else {
            return CollectionUtil.newArrayList();
        }

    }
}
