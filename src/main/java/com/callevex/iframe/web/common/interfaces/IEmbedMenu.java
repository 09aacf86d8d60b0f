package com.callevex.iframe.web.common.interfaces;

/**
 * 内置菜单枚举
 */
public interface IEmbedMenu {

    /**
     * @return 菜单名称
     */
    String menuName();

    /**
     * @return 菜单编码
     */
    String menuCode();

    /**
     * @return 父菜单编码，根菜单为"0"
     */
    String menuPCode();

    /**
     * @return 菜单路径，目录为空
     */
    String menuPath();

    /**
     * @return 同级排序号
     */
    Integer orderNo();
}
