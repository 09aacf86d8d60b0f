package com.callevex.iframe.web.base.pojo;

import lombok.Data;

/**
 * 筛选用户的查询参数
 */
@Data
public class FilterUserRequest {
    /**
     * 筛选方式：ORG、DEPT、POSITION、ROLE
     */
    private String filterType;

    /**
     * 组织机构id
     */
    private String orgId;

    /**
     * 部门id；ORG方式为单个id,其他方式可为逗号分隔的多个id
     */
    private String deptId;

    /**
     * 岗位id,逗号分隔
     */
    private String positionId;

    /**
     * 角色id,逗号分隔
     */
    private String roleId;

    /**
     * 模糊搜索姓名和登录名
     */
    private String searchKey;

    /**
     * 排除的用户id,逗号分隔
     */
    private String notIn;
}
