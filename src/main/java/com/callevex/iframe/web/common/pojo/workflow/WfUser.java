package com.callevex.iframe.web.common.pojo.workflow;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 流程用户
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WfUser {

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 登录名
     */
    private String userName;

    /**
     * 员工姓名
     */
    private String empName;

    /**
     * 组织机构ID
     */
    private String orgId;

    /**
     * 部门ID
     */
    private String deptId;

    /**
     * 用户ID列表
     */
    private List<String> idList;
}
