/*
 * Defines the built-in menu entries for application development: one Design group under the base
 * System menu, plus eight child pages linked to it. Each constant supplies its parent code,
 * display name, route path and sort order through IEmbedMenu. The constant's own name serves as
 * its menu code.
 */
package com.callevex.iframe.web.design.embed.menu;

import com.callevex.iframe.web.base.embed.menu.BaseEmbedMenuEnum;
import com.callevex.iframe.web.common.anno.EmbedMenu;
import com.callevex.iframe.web.common.interfaces.IEmbedMenu;

@EmbedMenu
public enum DesEmbedMenuEnum implements IEmbedMenu {
    /**
     * Children use Design.name() as their parent code, which matches Design's menuCode() because
     * both come from the constant name. As a group, Design has an empty path.
     */
    Design(BaseEmbedMenuEnum.System.name(), "应用开发", "", 3),
    DesComponent(Design.name(), "组件注册列表", "/des/desComponent/index", 0),
    DesDataModel(Design.name(), "数据模型管理", "/des/desDataModel/index", 1),

    DesDataGridModel(Design.name(), "数据表格模型管理","/des/desDataGridModel/index",2),

    DesFormModel(Design.name(), "表单模型管理", "/des/desFormModel/index", 3),

    DesPageModel(Design.name(), "页面模型管理", "/des/desPageModel/index", 4),

    ApiDev(Design.name(), "API开发", "/des/apiDev/index", 5),

    DesBusinessNo(Design.name(), "流水号管理", "/des/desBusinessNo/index", 7),

    ReportManage(Design.name(), "报表管理", "/des/reportManage/index", 8);

    private String pCode;
    private String menuName;
    private String path;

    DesEmbedMenuEnum(String pCode, String menuName, String path, Integer orderNo) {
        this.pCode = pCode;
        this.menuName = menuName;
        this.path = path;
        this.orderNo = orderNo;
    }

    /**
     * The constructor body runs after this initializer, so each constant keeps the order number it
     * passes in.
     */
    private Integer orderNo = 0;

    @Override
    public String menuName() {
        return menuName;
    }

    @Override
    public String menuCode() {
        return name();
    }

    @Override
    public String menuPCode() {
        return pCode;
    }

    @Override
    public String menuPath() {
        return path;
    }

    @Override
    public Integer orderNo() {
        return orderNo;
    }
}
