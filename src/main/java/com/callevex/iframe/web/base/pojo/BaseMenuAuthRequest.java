package com.callevex.iframe.web.base.pojo;

import com.callevex.iframe.web.base.embed.dict.AuthType;
import com.callevex.iframe.web.base.entity.BaseAuth;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开菜单授权操作
 */
@Data
public class BaseMenuAuthRequest {
    /**
     * 当前菜单id
     */
    private Long menuId;

    /**
     * 操作类型
     */
    private AuthType authType;

    /**
     * 权限列表
     */
    private List<BaseAuth> auths = new ArrayList<>();



}
