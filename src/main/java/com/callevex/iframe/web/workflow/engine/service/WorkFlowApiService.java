/*
 * Supplies the choices that the process designer picks assignees from: organisations as a tree or
 * a filtered list, and departments, roles, positions and users. Organisations and roles come from
 * WorkFlowApi and are filtered here in memory. Departments, positions and users are passed
 * straight to their own API beans, which receive the search arguments unchanged. The methods share
 * no state, so they may be called in any order.
 */
package com.callevex.iframe.web.workflow.engine.service;

import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNode;
import cn.hutool.core.lang.tree.TreeUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.iframe.web.common.interfaces.workflow.WfDeptApi;
import com.callevex.iframe.web.common.interfaces.workflow.WfPositionApi;
import com.callevex.iframe.web.common.interfaces.workflow.WfUserApi;
import com.callevex.iframe.web.common.interfaces.workflow.WorkFlowApi;
import com.callevex.iframe.web.common.pojo.workflow.WfDept;
import com.callevex.iframe.web.common.pojo.workflow.WfOrg;
import com.callevex.iframe.web.common.pojo.workflow.WfPosition;
import com.callevex.iframe.web.common.pojo.workflow.WfRole;
import com.callevex.iframe.web.common.pojo.workflow.WfUser;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 流程设计器的组织、部门、角色、职位、用户选择
 */
@Service
public class WorkFlowApiService {

    @Resource
    private WorkFlowApi workFlowApi;

    @Resource
    private WfDeptApi wfDeptApi;

    @Resource
    private WfPositionApi wfPositionApi;

    @Resource
    private WfUserApi wfUserApi;

    public List<Tree<String>> orgTreeSelector() {
        List<WfOrg> orgs = workFlowApi.orgList();
        // Parent ids are checked against this set, so an organisation whose parent is absent gets
        // the parent "" below; an organisation naming itself as parent also gets "", so it cannot
        // loop onto itself.
        Set<String> ids = orgs.stream().map(WfOrg::getOrgId).collect(Collectors.toSet());
        // organisations whose parent is not in the list are roots
        List<TreeNode<String>> nodes = orgs.stream().map(org -> new TreeNode<>(org.getOrgId(),
                ids.contains(org.getOrgPid()) && !org.getOrgPid().equals(org.getOrgId()) ? org.getOrgPid() : "", org.getOrgName(), 0))
                .collect(Collectors.toList());
        // Nodes whose parent is "" become the top-level trees. For example, org B with parent A
        // (present) hangs under A, and A with parent X (absent) is a root.
        return TreeUtil.build(nodes, "");
    }

    public List<WfOrg> orgList(String searchKey) {
        // A blank key returns every organisation; otherwise it keeps those whose name contains the
        // key as a case-sensitive substring.
        return workFlowApi.orgList().stream().filter(org -> StrUtil.isBlank(searchKey) || StrUtil.contains(org.getOrgName(), searchKey))
                .collect(Collectors.toList());
    }

    public List<WfDept> deptList(String orgId, String searchKey) {
        return wfDeptApi.wfDeptList(orgId, searchKey);
    }

    public List<WfRole> roleListByOrgId(String orgId, String searchKey) {
        // The two filters are combined: a blank orgId keeps roles of all organisations, and a
        // blank key keeps every name.
        return workFlowApi.roleList().stream()
                .filter(role -> StrUtil.isBlank(orgId) || orgId.equals(role.getOrgId()))
                .filter(role -> StrUtil.isBlank(searchKey) || StrUtil.contains(role.getRoleName(), searchKey))
                .collect(Collectors.toList());
    }

    public List<WfPosition> positionListByOrgId(String orgId, String searchKey) {
        return wfPositionApi.positionSelector(orgId, searchKey);
    }

    public List<WfUser> userList(String orgId, String deptId, String searchKey) {
        return wfUserApi.wfUserList(orgId, deptId, searchKey);
    }
}
