package com.callevex.iframe.web.common.interfaces.workflow;

import com.callevex.iframe.web.common.pojo.workflow.WfDept;
import com.callevex.iframe.web.common.pojo.workflow.WfOrg;
import com.callevex.iframe.web.common.pojo.workflow.WfPosition;
import com.callevex.iframe.web.common.pojo.workflow.WfRole;
import com.callevex.iframe.web.common.pojo.workflow.WfUser;

import java.util.List;

/**
 * 工作流使用的组织架构数据
 */
public interface WorkFlowApi {

    /**
     * @return 全部用户
     */
    List<WfUser> userList();

    /**
     * @return 全部机构
     */
    List<WfOrg> orgList();

    /**
     * @return 全部部门
     */
    List<WfDept> deptList();

    /**
     * @return 全部角色
     */
    List<WfRole> roleList();

    /**
     * @return 全部岗位
     */
    List<WfPosition> positionList();

    /**
     * @param deptId 部门ID
     * @return 部门主管ID
     */
    String getSupervisorIdByDeptId(String deptId);

    /**
     * @param roleIdList 角色ID列表
     * @return 用户ID列表
     */
    List<String> getUserIdsByRoleIds(List<String> roleIdList);

    /**
     * @param positionIdList 岗位ID列表
     * @return 用户ID列表
     */
    List<String> getUserIdsByPositionIds(List<String> positionIdList);
}
