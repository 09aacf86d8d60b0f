/*
 * Serializable snapshot of the logged-in user that is kept in the session. It holds identity,
 * organisation and department, client browser/OS/IP, role ids, switch-user state, the menu tree
 * and permission codes grouped by type. buildRoot makes the built-in super administrator with
 * fixed ids from ComConst and root set. It leaves roles, menus, permissions and client fields null
 * for callers to fill.
 */
package com.callevex.iframe.web.common.pojo;

import com.callevex.iframe.web.common.consts.ComConst;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 当前登录用户，保存在会话中
 */
@Data
public class LoginUser implements Serializable {

    /**
     * A fixed serialVersionUID keeps session copies readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 用户ID
     */
    private Long userId;

    /**
     * 登录名
     */
    private String userName;

    /**
     * 员工姓名
     */
    private String empName;

    /**
     * 昵称
     */
    private String nickName;

    /**
     * 手机号
     */
    private String mobile;

    /**
     * 组织机构ID
     */
    private Long orgId;

    /**
     * 部门ID
     */
    private Long deptId;

    /**
     * 是否内置超级管理员
     */
    private boolean root;

    /**
     * 登录浏览器
     */
    private String browser;

    /**
     * 登录操作系统
     */
    private String os;

    /**
     * 登录IP
     */
    private String ipAddress;

    /**
     * 角色ID列表
     */
    private List<Long> roleIdList;

    /**
     * 是否访客
     */
    private Boolean isVisitor;

    /**
     * 是否为切换后的用户
     */
    private boolean switchUser;

    /**
     * 切换前的原始用户ID
     */
    private Long switchForm;

    /**
     * 菜单树
     */
    private List<MenuRouterVo> menus;

    /**
     * 权限编码，按权限类型分组
     */
    private Map<String, List<String>> authMap;

    /**
     * 首页ID
     */
    private Long homePageId;

    /**
     * 构造内置超级管理员
     *
     * @param userName 登录名
     */
    public static LoginUser buildRoot(String userName) {
        LoginUser user = new LoginUser();
        user.setUserId(ComConst.DEF_ROOT_USER_ID);
        user.setUserName(userName);
        user.setEmpName("超级管理员");
        user.setNickName("超级管理员");
        user.setOrgId(ComConst.DEF_ROOT_ORG_ID);
        // root is the only flag set here; switchUser stays false and isVisitor stays null.
        user.setRoot(true);
        return user;
    }
}
