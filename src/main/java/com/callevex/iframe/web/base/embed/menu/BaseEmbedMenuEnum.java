/*
 * Defines the built-in menu tree as enum constants. Each constant's name is its menu code, and its
 * first argument names its parent's code, so the constants link into a hierarchy rooted at System,
 * whose parent code is "0". Constants with an empty path act as directory nodes, and orderNo sets
 * the order among siblings.
 */
package com.callevex.iframe.web.base.embed.menu;

import com.callevex.iframe.web.common.anno.EmbedMenu;
import com.callevex.iframe.web.common.interfaces.IEmbedMenu;

/**
 * @description 内置菜单
 */
@EmbedMenu
public enum BaseEmbedMenuEnum implements IEmbedMenu {

    /**
     * 系统管理根目录 menuCode menuPCode menuName, path,orderNo
     */
    System("0", "系统管理", "", 999),

    /**
     * 基础管理目录
     */
    Base(System.name(), "基础管理", "", 0),
    /**
     * A parent must be declared above its children, because naming a later constant in these
     * arguments is an illegal forward reference and fails to compile.
     */
    BaseUser(Base.name(), "用户管理", "/base/baseUser/index", 1),
    BaseOrg(Base.name(), "组织机构管理", "/base/baseOrg/index", 2),
    BaseDept(Base.name(), "部门管理", "/base/baseDept/index", 3),
    BaseMenu(Base.name(), "菜单管理", "/base/baseMenu/index", 4),
    BaseRole(Base.name(), "角色权限管理", "/base/baseRole/index", 5),
    BasePosition(Base.name(), "岗位管理", "/base/basePosition/index", 6),

    /**
     * 应用配置
     */
    BaseAppConfig(System.name(), "应用配置", "", 8),
    BaseDict(BaseAppConfig.name(), "字典管理", "/base/baseDict/index", 1),
    /**
     * Here the tree is three levels deep under System: BaseEmbedDict's parent is BaseDict, whose
     * parent is BaseAppConfig, whose parent is System, whose parent code is "0".
     */
    BaseEmbedDict(BaseDict.name(), "内置字典", "/base/baseDict/embedDict/index", 0),
    BaseUserDict(BaseDict.name(), "业务字典", "/base/baseDict/userDict/index", 1),
    BaseHomePage(BaseAppConfig.name(), "首页配置", "/base/baseHomePage/index", 2),
    BaseJob(BaseAppConfig.name(), "定时任务管理", "/base/baseJob/index", 3),
    BaseParam(BaseAppConfig.name(), "系统参数配置", "/base/baseParam/index", 4),

    /**
     * 应用监控
     */
    BaseMonitor(System.name(), "应用监控", "", 9),
    BaseOnlineLog(BaseMonitor.name(), "在线日志", "/base/baseOnlineLog/index", 1),
    BaseLoginLog(BaseMonitor.name(), "登录日志", "/base/baseLoginLog/index", 2),
    BaseOptLog(BaseMonitor.name(), "操作日志", "/base/baseOptLog/index", 3),
    BaseServerMonitor(BaseMonitor.name(), "性能监控", "/base/baseServerMonitor/index", 4),
    BaseCacheMonitor(BaseMonitor.name(), "缓存监控", "/base/baseCacheMonitor/index", 5),

    /**
     * 新闻管理
     */
    BaseNews(BaseAppConfig.name(), "新闻管理", "", 9),
    BaseNewsTopic(BaseNews.name(), "新闻栏目维护", "/base/baseNewsTopic/index", 1),
    BaseInfo(BaseNews.name(), "新闻发布", "/base/baseNews/index", 2);

    private String pCode;
    private String menuName;
    private String path;

    BaseEmbedMenuEnum(String pCode, String menuName, String path, Integer orderNo) {
        this.pCode = pCode;
        this.menuName = menuName;
        this.path = path;
        this.orderNo = orderNo;
    }

    /**
     * The 0 initializer runs before the constructor body, so the constructor argument replaces it,
     * and a null argument would leave the field null.
     */
    private Integer orderNo = 0;

    @Override
    public String menuName() {
        return this.menuName;
    }

    @Override
    public String menuCode() {
        // Renaming a constant changes its code. Children that refer to it through name() follow
        // the change, but a stored code elsewhere would not.
        return this.name();
    }

    @Override
    public String menuPCode() {
        return this.pCode;
    }

    @Override
    public String menuPath() {
        return this.path;
    }

    @Override
    public Integer orderNo() {
        return this.orderNo;
    }

}
