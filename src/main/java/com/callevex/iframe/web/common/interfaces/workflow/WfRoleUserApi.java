package com.callevex.iframe.web.common.interfaces.workflow;

import java.util.List;

/**
 * 工作流角色用户
 */
public interface WfRoleUserApi {

    /**
     * @param roleId 角色ID
     * @return 角色下的用户ID列表
     */
    List<Long> selectUserIdsByRoleId(Long roleId);
}
