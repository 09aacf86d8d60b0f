/*
 * Holds one node of the menu and permission tree built by menu_auth_tree, putting BaseMenu and
 * BaseAuth records into a common shape with id, parent id, name, type, code and children. The of
 * factories copy fields from stored records, while systemAuth and dataAuth create grouping nodes
 * that have no id or pid.
 */
package com.callevex.iframe.web.design.func;

import com.callevex.iframe.web.base.embed.dict.AuthType;
import com.callevex.iframe.web.base.entity.BaseAuth;
import com.callevex.iframe.web.base.entity.BaseMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MenuAuth implements Serializable {

    private static final long serialVersionUID = -4817760947187744542L;

    private Long id; // 模拟menuId,authId

    private Long pid; // 模拟parentId,menuId

    private String authName; // 权限名称

    private AuthType authType; // 权限类型

    private String authCode; // 权限/菜单编号

    private List<MenuAuth> children;

    /**
     * Creates the list lazily so callers can add children without a null check; setChildren(null)
     * is undone on the next call.
     */
    public List<MenuAuth> getChildren() {
        if (null == children) {
            children = new ArrayList<>();
        }
        return children;
    }

    public static MenuAuth of(BaseMenu menu) {
        MenuAuth auth = new MenuAuth();
        auth.setId(menu.getMenuId());
        auth.setPid(menu.getMenuPid());
        auth.setAuthName(menu.getMenuName());
        // Menus always get type MENU, while auth records keep their stored type, which decides
        // where menu_auth_tree places them.
        auth.setAuthType(AuthType.MENU);
        auth.setAuthCode(menu.getMenuCode());
        return auth;
    }

    public static MenuAuth of(BaseAuth baseAuth) {
        MenuAuth auth = new MenuAuth();
        auth.setId(baseAuth.getAuthId());
        // The menu id goes into pid, so grouping auths by pid collects each menu's auths.
        auth.setPid(baseAuth.getMenuId());
        auth.setAuthName(baseAuth.getAuthName());
        auth.setAuthType(baseAuth.getAuthType());
        auth.setAuthCode(baseAuth.getAuthCode());
        return auth;
    }

    public static MenuAuth systemAuth(String parentCode) {
        MenuAuth auth = new MenuAuth();
        auth.setAuthName("系统权限");
        auth.setAuthType(AuthType.VIRTUALLY);
        // Codes derive from the menu code, so menu code "user" gives "userSystemAuth", and a null
        // code gives "nullSystemAuth".
        auth.setAuthCode(parentCode + "SystemAuth");
        return auth;
    }

    public static MenuAuth dataAuth(String parentCode) {
        MenuAuth auth = new MenuAuth();
        auth.setAuthName("数据权限");
        auth.setAuthType(AuthType.DATA);
        auth.setAuthCode(parentCode + "DataAuth");
        return auth;
    }

    public Long getId() {
        return id;
    }

    public Long getPid() {
        return pid;
    }

    public String getAuthName() {
        return authName;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setPid(final Long pid) {
        this.pid = pid;
    }

    public void setAuthName(final String authName) {
        this.authName = authName;
    }

    public void setAuthType(final AuthType authType) {
        this.authType = authType;
    }

    public void setAuthCode(final String authCode) {
        this.authCode = authCode;
    }

    public void setChildren(final List<MenuAuth> children) {
        this.children = children;
    }
}
