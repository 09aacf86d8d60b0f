/*
 * Builds the session view of a logged-in user. fillLoginUserInfo fills menus, permission codes and
 * home page through fillLoginUserAuthInfo, then role ids and the visitor flag through
 * fillLoginUserRoleInfo; the root user skips role-based queries and gets every menu. Every menu
 * list is read ordered by ordNo and passed through filterDisabledMenus. switchLoginUser and
 * endSwitchUser let a root session act as another user through Sa-Token switching, rebuilding and
 * storing the LoginUser each way. getUserList is a keyword search over users.
 */
package com.callevex.iframe.web.base.service;

import cn.dev33.satoken.stp.StpUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.embed.dict.AuthType;
import com.callevex.iframe.web.base.embed.dict.HomePageType;
import com.callevex.iframe.web.base.embed.dict.RoleType;
import com.callevex.iframe.web.base.entity.BaseHomepage;
import com.callevex.iframe.web.base.entity.BaseHomepageRole;
import com.callevex.iframe.web.base.entity.BaseMenu;
import com.callevex.iframe.web.base.entity.BaseRole;
import com.callevex.iframe.web.base.entity.BaseRoleAuth;
import com.callevex.iframe.web.base.entity.BaseRoleUser;
import com.callevex.iframe.web.base.entity.BaseUser;
import com.callevex.iframe.web.base.mapper.BaseHomepageMapper;
import com.callevex.iframe.web.base.mapper.BaseMenuMapper;
import com.callevex.iframe.web.base.mapper.BaseRoleAuthMapper;
import com.callevex.iframe.web.base.mapper.BaseRoleUserMapper;
import com.callevex.iframe.web.common.config.IFrameProperties;
import com.callevex.iframe.web.common.consts.ComConst;
import com.callevex.iframe.web.common.interfaces.IDesPageModelService;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.pojo.MenuRouterVo;
import com.callevex.iframe.web.common.utils.SecurityUtil;
import com.callevex.iframe.web.common.utils.TreeUtil;
import com.callevex.iframe.web.module.ModuleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class AuthService {

    private static final Logger log = LoggerFactory.getLogger(AuthService.class);

    @Autowired
    IFrameProperties iFrameProperties;

    @Autowired
    BaseUserService baseUserService;

    @Autowired
    BaseOrgService baseOrgService;

    @Autowired
    BaseDeptService baseDeptService;

    @Resource
    BaseMenuMapper baseMenuMapper;

    @Resource
    BaseRoleUserMapper baseRoleUserMapper;

    @Resource
    BaseRoleAuthMapper baseRoleAuthMapper;

    @Resource
    BaseRoleUserMapper baseUserRoleMapper;

    @Resource
    BaseHomepageMapper homepageMapper;

    @Autowired
    ModuleManager moduleManager;

    @Autowired
    IDesPageModelService pageModelService;

    /**
     * 填充用户信息 填充权限信息,角色信息
     *
     */
    public LoginUser fillLoginUserInfo(LoginUser loginUser) {
        log.info("当前loginUser信息:{}", JSON.toJSONString(loginUser));
        // A null input is returned as null; the auth step reads only isRoot and the user id, so
        // the two fill steps do not depend on each other.
        if (loginUser != null){
            // 用户权限信息
            this.fillLoginUserAuthInfo(loginUser);
            // 用户角色信息
            this.fillLoginUserRoleInfo(loginUser);
        }
        return loginUser;
    }


    /**
     * 填充角色信息
     */
    public void fillLoginUserRoleInfo(LoginUser loginUser){
        // Root gets no role ids here, and its visitor flag keeps whatever value the caller set.
        if (!loginUser.isRoot()){
            // The join copies the role's type onto each BaseRoleUser row, so visitor detection
            // needs no second query.
            MPJLambdaWrapper<BaseRoleUser> wrapper = new MPJLambdaWrapper<>();
            wrapper.selectAll(BaseRoleUser.class)
                    .select(BaseRole::getRoleType)
                    .leftJoin(BaseRole.class,BaseRole::getRoleId,BaseRoleUser::getRoleId)
                    .eq(BaseRoleUser::getUserId,loginUser.getUserId());
            List<BaseRoleUser> list = baseUserRoleMapper.selectList(wrapper);
            // With no role rows, neither roleIdList nor isVisitor is set, so the LoginUser keeps
            // its earlier values.
            if (CollUtil.isNotEmpty(list)){
                List<Long> roleIds = list.stream().map(item->item.getRoleId()).collect(Collectors.toList());
                loginUser.setRoleIdList(roleIds);
                List<BaseRoleUser> visitorList = list.stream().filter(item->RoleType.VISITOR.equals(item.getRoleType())).collect(Collectors.toList());
                // True when at least one joined role is of type VISITOR; roles of types [other,
                // VISITOR] give true, and a single non-visitor role gives false.
                loginUser.setIsVisitor(visitorList.size()>0);
            }
        }
    }


    /**
     * 获取用户菜单树
     */
    public List<MenuRouterVo> userMenuTree(LoginUser loginUser) {
        // Unlike the menus stored by fillLoginUserAuthInfo, these routers get no related page or
        // topic page ids.
        return TreeUtil.buildTree(this.userMenuList(loginUser));
    }

    public List<MenuRouterVo> userMenuList(LoginUser loginUser) {
        List<BaseMenu> menus = new ArrayList<>();
        // Root sees every menu via listAllByOrder, other users those of their roles through
        // getMenuListByLoginUser; both drop disabled menus and their children.
        if (loginUser.isRoot()){
            menus = this.listAllByOrder();
        }else {
            menus = this.getMenuListByLoginUser(loginUser);
        }

        List<MenuRouterVo> routers = new ArrayList<>();
        // Routers keep the ascending ordNo order of the menu query.
        CollUtil.forEach(menus, (CollUtil.Consumer<BaseMenu>) (item, index) -> {
            routers.add(item.toRouterVo());
        });
        return routers;
    }


    public List<BaseMenu> listAllByOrder() {
        // No role filter: every menu row is read, then disabled branches are removed.
        List<BaseMenu> baseMenus = baseMenuMapper.selectList(new LambdaQueryWrapper<BaseMenu>().orderByAsc(BaseMenu::getOrdNo));

        return filterDisabledMenus(baseMenus);
    }

    public List<BaseMenu> getMenuListByLoginUser(LoginUser loginUser) {
        // 查询用户角色信息
        List<BaseRoleUser> baseRoleUserList = baseRoleUserMapper.selectList(new QueryWrapper<BaseRoleUser>().lambda()
                .eq(loginUser != null, BaseRoleUser::getUserId, loginUser.getUserId()));
        // An empty role list returns early below, so the role-id and code filters are never
        // applied to empty lists.
        List<Long> roleIdList = baseRoleUserList.stream().map(BaseRoleUser::getRoleId).collect(Collectors.toList());
        // 没有角色则没有菜单
        if (roleIdList.isEmpty()) {
            return new ArrayList<>();
        }

        // 查询用户权限信息
        List<BaseRoleAuth> baseRoleAuthList = baseRoleAuthMapper.selectList(new QueryWrapper<BaseRoleAuth>().lambda()
                .eq(BaseRoleAuth::getAuthType, AuthType.MENU)
                .in(roleIdList.size() > 0, BaseRoleAuth::getRoleId, roleIdList));

        // 菜单权限集合
        List<String> authCodeList = baseRoleAuthList.stream().map(BaseRoleAuth::getAuthCode).distinct().collect(Collectors.toList());
        // 没有菜单权限则没有菜单
        if (authCodeList.isEmpty()) {
            return new ArrayList<>();
        }

        // 按照菜单权限集合查询菜单信息
        List<BaseMenu> menuList = baseMenuMapper.selectList(new QueryWrapper<BaseMenu>().lambda()
                .in(authCodeList.size() > 0, BaseMenu::getMenuCode, authCodeList)
                .orderByAsc(BaseMenu::getOrdNo));

        return filterDisabledMenus(menuList);
    }

    /**
     * 切换到指定用户 需要Root权限,且需要用户存在
     */
    public LoginUser switchLoginUser(Long switchUserId) {
        // Spring Assert throws IllegalArgumentException with the given message, so a missing
        // session or a non-root caller stops before any lookup.
        LoginUser currentUser = SecurityUtil.getLoginUser();

        Assert.notNull(currentUser,"当前登陆人信息未找到");
        Assert.isTrue(currentUser.isRoot(),"当前用户没有切换用户的权限");

        BaseUser baseUser = baseUserService.findByUserId(switchUserId);

        Assert.notNull(baseUser,StrUtil.format("切换用户[ID={}]不存在",switchUserId));
        LoginUser switchUser = baseUser.toLoginUser();
        // The target is filled with its own menus, permissions and roles before the session
        // switches, so the stored user carries the target's rights.
        this.fillLoginUserInfo(switchUser);
        switchUser.setSwitchUser(true);
        // The root's user id is kept on the switched user; endSwitchUser reads it back to rebuild
        // the original user.
        switchUser.setSwitchForm(currentUser.getUserId());



        // 切换用户
        StpUtil.switchTo(switchUser.getUserId());
        // The filled target replaces the stored LoginUser after Sa-Token has switched identity.
        SecurityUtil.setLoginUser(switchUser);

        return switchUser;
    }

    /**
     * 结束当前切换用户
     */
    public LoginUser endSwitchUser() {
        LoginUser currentUser = SecurityUtil.getLoginUser();

        Assert.notNull(currentUser,"当前登陆人信息未找到");
        Assert.isTrue(currentUser.isSwitchUser(),"当前用户非切换用户,无法结束用户切换状态");
        Assert.isTrue(currentUser.getSwitchForm() != null,"当前用户原始用户信息为空,无法结束切换");

        LoginUser sourceUser;
        // The default root id has no BaseUser row, so root is rebuilt from the configured root
        // name instead of the database.
        if (ComConst.DEF_ROOT_USER_ID.equals(currentUser.getSwitchForm())){
            String embedUserName = iFrameProperties.getRootName();
            sourceUser = LoginUser.buildRoot(embedUserName);
        }else {
            BaseUser baseUser = baseUserService.findByUserId(currentUser.getSwitchForm());
            Assert.notNull(baseUser,StrUtil.format("原始用户[ID={}]不存在",currentUser.getSwitchForm()));
            sourceUser = baseUser.toLoginUser();
        }
        // The Sa-Token switch ends before the original user is refilled and stored, mirroring
        // switchLoginUser.
        StpUtil.endSwitch();
        this.fillLoginUserInfo(sourceUser);
        SecurityUtil.setLoginUser(sourceUser);

        return sourceUser;
    }

    /**
     * For root, all enabled menus and the single code "ROOT:ALL" under each of the MENU, BUTTON
     * and DATA keys; for other users, one join reads every permission row of every role they hold,
     * MENU codes select the menus, and role-linked topic home pages are loaded. Both paths then
     * get a system home page id, router objects linked to designer pages and topic pages, and a
     * menu tree.
     */
    private LoginUser fillLoginUserAuthInfo(LoginUser loginUser){
        List<MenuRouterVo> menuRouterVoList = null;
        Map<String,List<String>> authMap = new HashMap<>();
        Long homePageId = null;
        List<BaseMenu> menuList = new ArrayList<>();
        List<BaseHomepage> topicPageList = new ArrayList<>();
        // <menuId,pageId>
        Map<Long,Long> pageMap = pageModelService.listHasMenu();
        if (loginUser.isRoot()){
            // Root用户 全部权限
            menuList = this.listAllByOrder();
            authMap.put(AuthType.MENU.name(), CollUtil.toList("ROOT:ALL"));
            authMap.put(AuthType.BUTTON.name(), CollUtil.toList("ROOT:ALL"));
            authMap.put(AuthType.DATA.name(), CollUtil.toList("ROOT:ALL"));

        }else {
            // 查询用户权限信息
            MPJLambdaWrapper<BaseRoleAuth> wrapper = new MPJLambdaWrapper<>();
            wrapper.selectAll(BaseRoleAuth.class)
                    .leftJoin(BaseRoleUser.class, BaseRoleUser::getRoleId, BaseRoleAuth::getRoleId)
                    .eq(BaseRoleUser::getUserId, loginUser.getUserId());
            List<BaseRoleAuth> authList = baseRoleAuthMapper.selectJoinList(BaseRoleAuth.class, wrapper);

            // 菜单权限
            List<String> authMenuCodes = authList.stream().filter(baseRoleAuth -> baseRoleAuth.getAuthType() == AuthType.MENU).map(BaseRoleAuth::getAuthCode).distinct().collect(Collectors.toList());

            if (CollUtil.isNotEmpty(authMenuCodes)){
                // 按照菜单权限查询菜单信息,并过滤禁用的菜单
                List<BaseMenu> baseMenus = baseMenuMapper.selectList(new QueryWrapper<BaseMenu>().lambda()
                        .in(BaseMenu::getMenuCode, authMenuCodes)
                        .orderByAsc(BaseMenu::getOrdNo));
                menuList = this.filterDisabledMenus(baseMenus);
            }

            // 查询专题首页 按照优先级倒序,保证专题首页中优先级最高的是第一个
            MPJLambdaWrapper<BaseHomepage> topicHomepageWrapper = new MPJLambdaWrapper<>();
            // Highest pageLevel first, so CollUtil.findOne below picks, for each menu, the
            // highest-level topic page the user's roles reach.
            topicHomepageWrapper.selectAll(BaseHomepage.class)
                    .leftJoin(BaseHomepageRole.class,BaseHomepageRole::getPageId,BaseHomepage::getPageId)
                    .leftJoin(BaseRoleUser.class,BaseRoleUser::getRoleId,BaseHomepageRole::getRoleId)
                    .eq(BaseRoleUser::getUserId,loginUser.getUserId())
                    .eq(BaseHomepage::getPageType,HomePageType.TOPIC_HOME_PAGE)
                    .orderByDesc(BaseHomepage::getPageLevel);

            topicPageList = homepageMapper.selectJoinList(BaseHomepage.class,topicHomepageWrapper);

            // 权限信息
            for (BaseRoleAuth auth : authList) {
                if (!authMap.containsKey(auth.getAuthType().name())) {
                    authMap.put(auth.getAuthType().name(), new ArrayList<>());
                }
                authMap.get(auth.getAuthType().name()).add(auth.getAuthCode());
            }
        }

        // Stays null when no system home page matches.
        homePageId = fillHomePageId(loginUser, homePageId);

        menuRouterVoList = fillMenuRouterVoList(pageMap, menuList);
        // 专题首页绑定到菜单上
        for (MenuRouterVo routerVo : menuRouterVoList) {
            // For root the topic page list is empty, so root routers never get a topic page id.
            BaseHomepage topicPage = CollUtil.findOne(topicPageList, homepage -> routerVo.getMenuId().equals(homepage.getMenuId()));
            if (topicPage != null){
                routerVo.setTopicPageId(topicPage.getPageId());
            }
        }

        // The stored menus are the nested tree, while pageMap and topic pages were applied to the
        // flat list first.
        loginUser.setMenus(TreeUtil.buildTree(menuRouterVoList));
        loginUser.setAuthMap(authMap);
        loginUser.setHomePageId(homePageId);
        return loginUser;
    }

    /**
     * Takes the first row of the level-descending query. Root adds no user filter, so any system
     * home page qualifies; others only those linked to one of their roles.
     */
    private Long fillHomePageId(LoginUser loginUser, Long homePageId) {
        //查询登陆人员系统首页 按照优先级倒序,保证系统首页优先级最高的是第一个
        MPJLambdaWrapper<BaseHomepage> homepageWrapper = new MPJLambdaWrapper<>();
        homepageWrapper.selectAll(BaseHomepage.class)
                .leftJoin(BaseHomepageRole.class, BaseHomepageRole::getPageId, BaseHomepage::getPageId)
                .leftJoin(BaseRoleUser.class, BaseRoleUser::getRoleId, BaseHomepageRole::getRoleId)
                .eq(BaseHomepage::getPageType, HomePageType.SYS_HOME_PAGE).orderByDesc(BaseHomepage::getPageLevel);
        if (!loginUser.isRoot()){
            homepageWrapper.eq(BaseRoleUser::getUserId, loginUser.getUserId());
        }
        List<BaseHomepage> homepageList = homepageMapper.selectJoinList(BaseHomepage.class, homepageWrapper);
        if (CollUtil.isNotEmpty(homepageList)) {
            homePageId = homepageList.get(0).getPageId();
        }
        return homePageId;
    }

    /**
     * With an empty pageMap no related page id is set; otherwise menus missing from the map get a
     * null related page id.
     */
    private List<MenuRouterVo> fillMenuRouterVoList(Map<Long, Long> pageMap, List<BaseMenu> menuList) {
        List<MenuRouterVo> menuRouterVoList = new ArrayList<>();
        if (CollUtil.isNotEmpty(pageMap)){
            CollUtil.forEach(menuList, (CollUtil.Consumer<BaseMenu>) (item, index) -> {
                menuRouterVoList.add(item.toRouterVo().setRelatedPageId(pageMap.get(item.getMenuId())));
            });
        }else {
            CollUtil.forEach(menuList, (CollUtil.Consumer<BaseMenu>) (item, index) -> {
                menuRouterVoList.add(item.toRouterVo());
            });
        }
        return menuRouterVoList;
    }

    public List<BaseUser> getUserList(String search) {
        MPJLambdaWrapper<BaseUser> wrapper = new MPJLambdaWrapper<>();
        // The three likes sit inside one and-group; with a null or empty search no condition is
        // added and every user is returned, ordered by deptId descending.
        wrapper.selectAll(BaseUser.class)
                .and(StrUtil.isNotEmpty(search), w->w.like(BaseUser::getEmpName, search).or().like(BaseUser::getEmpCode, search).or().like(BaseUser::getUserName, search))
                .orderByDesc(BaseUser::getDeptId);

        return baseUserService.list(wrapper);
    }

    private List<BaseMenu> filterDisabledMenus(List<BaseMenu> baseMenus){
        // Fetched from the Spring context at call time rather than injected as a field.
        BaseMenuService baseMenuService = SpringUtil.getBean(BaseMenuService.class);
        // 过滤掉禁用的菜单
        List<Long> removeMenuIds = new ArrayList<>();
        // An enabled value of 0 marks a menu disabled; the ids from getChildrenIds for each such
        // menu are collected, so a child is removed even when it is enabled.
        baseMenus.stream().filter(item->item.getEnabled().equals(0)).map(item->{
            List<Long> childList = baseMenuService.getChildrenIds(item.getMenuId(), true);
            return childList;
        }).forEach(removeMenuIds::addAll);

        // The passed list is changed in place and the same list is returned.
        baseMenus.removeIf(obj -> removeMenuIds.contains(obj.getMenuId()));
        return baseMenus;
    }
}
