/*
 * MyBatis-Plus entity for base_menu rows. A menu points to its parent through menuPid, and pcode
 * stores the parent's menu code; BaseMenuService keeps pcode in step on save. id() and pid()
 * expose the two ids through ITreeNode so the menu list can be assembled into a tree in children.
 * toRouterVo turns one menu into the route object for the front end.
 */
package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.base.embed.dict.MenuOpenType;
import com.callevex.iframe.web.common.consts.ComConst;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.common.interfaces.ITreeNode;
import com.callevex.iframe.web.common.pojo.MenuRouterVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 菜单
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("菜单")
@TableName("base_menu")
public class BaseMenu extends BaseEntity implements Serializable, ITreeNode<BaseMenu> {

    /**
     * 主键,新增自动生成
     */
    @ApiModelProperty(value = "主键,新增自动生成")
    @TableId(type = IdType.ASSIGN_ID)
    private Long menuId;

    /**
     * 上级菜单ID,默认为:0
     */
    @ApiModelProperty(value = "上级菜单ID,默认为:0")
    private Long menuPid = ComConst.DEF_TREE_ROOT_ID;

    /**
     * 上级菜单编码,顶级菜单为"0"
     */
    @ApiModelProperty(value = "上级菜单编码")
    private String pcode;

    /**
     * 菜单编码,菜单权限按此编码授权
     */
    @ApiModelProperty(value = "菜单编码", required = true)
    @NotBlank(message = "菜单编码不能为空")
    private String menuCode;

    /**
     * 菜单名称
     */
    @ApiModelProperty(value = "菜单名称", required = true)
    @NotBlank(message = "菜单名称不能为空")
    private String menuName;

    /**
     * 路由地址
     */
    @ApiModelProperty(value = "路由地址")
    private String url;

    /**
     * 图标
     */
    @ApiModelProperty(value = "图标")
    private String icon;

    /**
     * 是否内置,1:是 0:否
     */
    @ApiModelProperty(value = "是否内置")
    private Integer embed = 0;

    /**
     * 启用状态,1:启用 0:停用
     */
    @ApiModelProperty(value = "启用状态")
    private Integer enabled = 1;

    /**
     * 打开方式,宏定义：MenuOpenType
     */
    @ApiModelProperty(value = "打开方式")
    private MenuOpenType openType;

    /**
     * 顺序号
     */
    @ApiModelProperty(value = "顺序号")
    private Integer ordNo;

    /**
     * 下级菜单,组装树时填充
     */
    @ApiModelProperty(hidden = true)
    @TableField(exist = false)
    private List<BaseMenu> children = new ArrayList<>();

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * The ITreeNode identity is menuId. BaseMenuService uses it to find a menu's subtree.
     */
    @Override
    public Object id() {
        return this.menuId;
    }

    /**
     * The parent id defaults to ComConst.DEF_TREE_ROOT_ID, so a menu saved without a parent is top
     * level.
     */
    @Override
    public Object pid() {
        return this.menuPid;
    }

    /**
     * 转为前端路由，不含下级菜单
     */
    public MenuRouterVo toRouterVo() {
        // Copies the route fields one by one. openType is sent as its constant name, for example
        // TAB, and null stays null. Children and the enabled and embed flags are not carried over,
        // so callers that need a router tree must link children themselves.
        return new MenuRouterVo()
                .setMenuId(menuId)
                .setMenuPid(menuPid)
                .setMenuCode(menuCode)
                .setMenuName(menuName)
                .setUrl(url)
                .setIcon(icon)
                .setOpenType(openType == null ? null : openType.name())
                .setOrdNo(ordNo);
    }
}
