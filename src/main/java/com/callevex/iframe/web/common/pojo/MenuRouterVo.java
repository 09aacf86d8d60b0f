/*
 * Front-end menu route node that exposes menuId and menuPid through ITreeNode, so
 * TreeUtil.buildTree can nest routes into a tree. Lombok generates getters and chainable setters
 * that return this. children starts as an empty ArrayList, so buildTree can append to it without a
 * null check.
 */
package com.callevex.iframe.web.common.pojo;

import com.callevex.iframe.web.common.interfaces.ITreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 前端菜单路由，由菜单构造并组装成树
 */
@Data
@Accessors(chain = true)
public class MenuRouterVo implements ITreeNode<MenuRouterVo>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 菜单ID
     */
    private Long menuId;

    /**
     * 上级菜单ID
     */
    private Long menuPid;

    /**
     * 菜单编码
     */
    private String menuCode;

    /**
     * 菜单名称
     */
    private String menuName;

    /**
     * 路由地址
     */
    private String url;

    /**
     * 图标
     */
    private String icon;

    /**
     * 打开方式
     */
    private String openType;

    /**
     * 顺序号
     */
    private Integer ordNo;

    /**
     * 关联的设计页面ID
     */
    private Long relatedPageId;

    /**
     * 专题首页ID
     */
    private Long topicPageId;

    /**
     * 子菜单
     */
    private List<MenuRouterVo> children = new ArrayList<>();

    /**
     * Used as the node key in tree building; a null menuId means no other route can find this one
     * as its parent.
     */
    @Override
    public Object id() {
        return menuId;
    }

    /**
     * A null menuPid, or one naming no menu in the list, makes this route a root.
     */
    @Override
    public Object pid() {
        return menuPid;
    }
}
