/*
 * Defines the workflow section's built-in menu tree as enum constants: WorkFlow sits under the
 * System entry of BaseEmbedMenuEnum, and the other three entries point to WorkFlow as their
 * parent. Each entry's code is its constant name, so the tree is linked by matching a child's
 * pCode against a parent's name().
 */
package com.callevex.iframe.web.workflow.embed.menu;

import com.callevex.iframe.web.base.embed.menu.BaseEmbedMenuEnum;
import com.callevex.iframe.web.common.anno.EmbedMenu;
import com.callevex.iframe.web.common.interfaces.IEmbedMenu;

/**
 * 流程自带的菜单
 */
@EmbedMenu
public enum WfEmbedMenuEnum implements IEmbedMenu {
    /**
     * 流程管理
     */
    WorkFlow(BaseEmbedMenuEnum.System.name(), "流程管理", "", 4),
    /**
     * 流程模型
     */
    WfModel(WorkFlow.name(), "流程模型管理","/workflow/wfModel/index",0),
    /**
     * 流程监控
     */
    WfMonitor(WorkFlow.name(), "流程监控","/workflow/wfMonitor/index",1),
    /**
     * 我的流程
     */
    WfMyFlow(WorkFlow.name(),"我的流程","/workflow/myFlow/index",2)
    ;

    public String menuName() {
        return menuName;
    }

    public String menuCode() {
        // Renaming a constant changes its menu code and the pCode of every child that points to
        // it.
        return name();
    }

    public String menuPCode() {
        return pCode;
    }

    public String menuPath() {
        return path;
    }

    public Integer orderNo() {
        return orderNo;
    }

    /**
     * WorkFlow passes an empty path because it only groups other entries, and orderNo sets its
     * place among its siblings.
     */
    WfEmbedMenuEnum(String pCode, String menuName, String path,Integer orderNo) {
        this.pCode = pCode;
        this.menuName = menuName;
        this.path = path;
        this.orderNo = orderNo;
    }

    /**
     * 父级菜单✅
     */
    private String pCode;
    /**
     * 菜单名称
     */
    private String menuName;

    /**
     * 菜单路径
     */
    private String path;
    /**
     * 排序编码
     */
    private Integer orderNo = 0;
}
