package com.callevex.iframe.web.base.pojo;

import lombok.Data;

/**
 * 为用户分配角色时，传递的数据；提交的角色替换用户原有的全部角色
 */
@Data
public class BaseUserRoleRequest {
    /**
     * 用户id
     */
    private Long userId;

    /**
     * 角色id
     */
    private Long[] roleIds;
}
