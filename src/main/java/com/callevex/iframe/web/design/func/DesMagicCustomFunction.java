/*
 * Exposes static helper functions to Magic-API scripts: the current login user, descendant
 * department and organization ids, a menu and permission tree, and business keys filtered by flow
 * status. Each function fetches its service from the Spring context through SpringUtil on every
 * call, and the class holds no fields. The two id functions share parseLong and return an empty
 * list without calling a service when the id cannot be read.
 */
package com.callevex.iframe.web.design.func;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.callevex.iframe.web.base.embed.dict.AuthType;
import com.callevex.iframe.web.base.entity.BaseAuth;
import com.callevex.iframe.web.base.entity.BaseMenu;
import com.callevex.iframe.web.base.service.BaseAuthService;
import com.callevex.iframe.web.base.service.BaseDeptService;
import com.callevex.iframe.web.base.service.BaseMenuService;
import com.callevex.iframe.web.base.service.BaseOrgService;
import com.callevex.iframe.web.common.interfaces.IBusinessKeyQueryApi;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.utils.SecurityUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;
import org.welvenex.magicapi.core.config.MagicFunction;
import org.welvenex.script.annotation.Comment;
import org.welvenex.script.annotation.Function;

/**
 * 自定义一些Magic-API使用的函数
 */
@Component
public class DesMagicCustomFunction implements MagicFunction {

    @Function
    @Comment("获取当前登录用户信息")
    public static LoginUser current_user(){
        return SecurityUtil.getLoginUser();
    }

    @Function
    @Comment("获取所有子部门id")
    public static List<Long> child_dept(@Comment("部门id") Object pDeptId) {
        // A null, blank or non-numeric id gives an empty list without touching the department
        // service.
        Long id = parseLong(pDeptId);
        if (null == id) {
            return Collections.emptyList();
        }
        return SpringUtil.getBean(BaseDeptService.class).getChildrenDeptIds(id);
    }

    @Function
    @Comment("获取所有子组织机构id")
    public static List<Long> child_org(@Comment("组织机构id") Object pOrgId) {
        Long id = parseLong(pOrgId);
        if (null == id) {
            return Collections.emptyList();
        }
        return SpringUtil.getBean(BaseOrgService.class).getChildrenOrgIds(id);
    }

    /**
     * Converts script values to Long: null, blank or non-numeric strings give null, and a Long
     * passes as is. Other types go through toString, so Integer 5 gives 5L, but Double 5.0 gives
     * null because "5.0" is not a long.
     */
    private static Long parseLong(Object val) {
        if (null == val) {
            return null;
        }
        if (val instanceof String) {
            if (StrUtil.isBlank((String) val)) {
                return null;
            }
            try {
                return Long.valueOf((String) val);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (val instanceof Long) {
            return (Long) val;
        } else {
            try {
                return Long.parseLong(val.toString());
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /**
     * Builds a forest of menus with their permissions hung beneath them. Under each menu, BUTTON
     * and CUSTOM_BUTTON auths are gathered under one virtual system node and DATA auths under one
     * data node; auths of other types are left out.
     */
    @Function
    @Comment("获取菜单权限树")
    public static List<MenuAuth> menu_auth_tree() {
        List<BaseMenu> baseMenus = SpringUtil.getBean(BaseMenuService.class).listAllByOrder();
        if (CollUtil.isEmpty(baseMenus)) {
            return Collections.emptyList();
        }
        // Indexed by menu id so that each menu can find its parent object in a single lookup while
        // the loop runs.
        Map<Long, MenuAuth> menusMap = new HashMap<>();
        List<MenuAuth> menus = baseMenus.stream().map(baseMenu -> {
            MenuAuth auth = MenuAuth.of(baseMenu);
            menusMap.put(auth.getId(), auth);
            return auth;
        }).collect(Collectors.toList());
        List<BaseAuth> baseAuths = SpringUtil.getBean(BaseAuthService.class).listAllByOrder();
        // 获取映射关系
        Map<Long, List<MenuAuth>> authMaps = new HashMap<>();
        if (CollUtil.isNotEmpty(baseAuths)) {
            // Groups auths by pid, which MenuAuth.of(BaseAuth) fills with the owning menu id.
            authMaps.putAll(baseAuths.stream().map(MenuAuth::of).collect(Collectors.groupingBy(MenuAuth::getPid)));
        }
        // 构建树结构
        for (MenuAuth menu : menus) {
            Long id = menu.getId();
            if (authMaps.containsKey(id)) {
                List<MenuAuth> auths = authMaps.get(id);
                Map<AuthType, List<MenuAuth>> authTypeMaps = auths.stream().collect(Collectors.groupingBy(MenuAuth::getAuthType));
                List<MenuAuth> children = menu.getChildren();
                MenuAuth sysAuth = MenuAuth.systemAuth(menu.getAuthCode());
                if (authTypeMaps.containsKey(AuthType.BUTTON)) {
                    sysAuth.getChildren().addAll(authTypeMaps.get(AuthType.BUTTON));
                }
                if (authTypeMaps.containsKey(AuthType.CUSTOM_BUTTON)) {
                    sysAuth.getChildren().addAll(authTypeMaps.get(AuthType.CUSTOM_BUTTON));
                }
                // The system node is added only if it received children, so a menu whose auths are
                // all DATA gets no empty system node.
                if (CollUtil.isNotEmpty(sysAuth.getChildren())) {
                    children.add(sysAuth);
                }
                if (authTypeMaps.containsKey(AuthType.DATA)) {
                    MenuAuth dataAuth = MenuAuth.dataAuth(menu.getAuthCode());
                    dataAuth.getChildren().addAll(authTypeMaps.get(AuthType.DATA));
                    children.add(dataAuth);
                }
            }
            // Parent objects are shared through menusMap, so nesting does not depend on list
            // order; a menu whose pid matches no menu and is not 0 is left out of the result.
            Long pid = menu.getPid();
            if (menusMap.containsKey(pid)) {
                MenuAuth pMenuAuth = menusMap.get(pid);
                pMenuAuth.getChildren().add(menu);
            }
        }
        // Roots are menus with pid 0; the comparison unboxes pid, so a null pid throws
        // NullPointerException here.
        return menus.stream().filter(menuAuth -> menuAuth.getPid() == 0).collect(Collectors.toList());
    }

    @Function
    @Comment("根据流程状态查询关联的业务主键")
    public static List<?> business_key(
        @Comment("业务表") String table,
        @Comment("主键列名") String idColumn,
        @Comment("流程状态") List<String> flowStatus,
        @Comment("是否有逻辑删除") boolean logicDelete
    ) {
        // Forwards flowStatus, table, idColumn and logicDelete, passing null for the second and
        // third arguments and false for the last.
        return SpringUtil.getBean(IBusinessKeyQueryApi.class)
            .query(flowStatus, null, null, table, idColumn, logicDelete, false);
    }

    /**
     * Same query as the four-argument overload, with logicDelete fixed to true.
     */
    @Function
    @Comment("根据流程状态查询关联的业务主键")
    public static List<?> business_key(
        @Comment("业务表") String table,
        @Comment("主键列名") String idColumn,
        @Comment("流程状态") List<String> flowStatus
    ) {
        return SpringUtil.getBean(IBusinessKeyQueryApi.class)
            .query(flowStatus, null, null, table, idColumn, true, false);
    }
}
