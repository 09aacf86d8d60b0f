package com.callevex.iframe.web.base.pojo;

import lombok.Data;

/**
 * 将页面分配给多个角色时，传递的数据
 */
@Data
public class BaseHomepageRoleRequest {
    /**
     * 要分配的首页id
     */
    private Long pageId;

    /**
     * 页面可访问的角色id
     */
    private Long[] roleIds;
}
