package com.callevex.iframe.web.base.pojo;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 给角色分配权限时，传递的数据
 */
@Data
public class BaseRoleAuthRequest {
    /**
     * 当前权限分配的角色id
     */
    private Long roleId;

    /**
     * 角色权限列表
     */
    private String[] authCodes;

    /**
     * 角色可访问数据源,用tree方式返回
     */
    private List<BaseRoleAuthTree> baseRoleAuthTrees = new ArrayList<>();

}
