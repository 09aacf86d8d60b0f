/*
 * Manages user records: paged and plain lookups that join each user's organisation and department
 * names, saving a user together with its position and subordinate link rows, password hashing and
 * resets, and the string-id lookups of WfUserApi, which convert ids with Long.valueOf and map
 * BaseUser rows to WfUser. Many queries first expand a department into a list of ids through
 * baseDeptService.getChildrenIds and drop the IN filter when that list is empty. Methods that
 * write users finish with reloadTransCache so the BaseUser translation group is rebuilt.
 * Supervisor lookups climb directManager links recursively, and pageUserForFilter picks one of
 * four private builders by filter type to fill one shared wrapper.
 */
package com.callevex.iframe.web.base.service;

import cn.dev33.satoken.secure.SaSecureUtil;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollStreamUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseDept;
import com.callevex.iframe.web.base.entity.BaseOrg;
import com.callevex.iframe.web.base.entity.BasePosition;
import com.callevex.iframe.web.base.entity.BaseRoleUser;
import com.callevex.iframe.web.base.entity.BaseUser;
import com.callevex.iframe.web.base.entity.BaseUserPosition;
import com.callevex.iframe.web.base.entity.BaseUserSubordinate;
import com.callevex.iframe.web.base.enums.UserFuncEnum;
import com.callevex.iframe.web.base.mapper.BaseUserMapper;
import com.callevex.iframe.web.base.mapper.BaseUserPositionMapper;
import com.callevex.iframe.web.base.pojo.FilterUserRequest;
import com.callevex.iframe.web.common.embed.dict.UserStatus;
import com.callevex.iframe.web.common.embed.param.CommonEmbedParamEnum;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.interfaces.workflow.WfUserApi;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.pojo.workflow.WfUser;
import com.callevex.iframe.web.common.utils.SecurityUtil;
import com.callevex.iframe.web.config.trans.EasyTransDicCacheService;
import com.callevex.iframe.web.module.ModuleManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Spring service built on the join-capable MyBatis-Plus base class, which supplies baseMapper,
 * getById, list, saveOrUpdate and the selectJoin methods used throughout. It also answers the
 * WfUserApi calls, whose ids arrive as strings.
 */
@Service
public class BaseUserService extends MPJBaseServiceImpl<BaseUserMapper, BaseUser> implements WfUserApi {

    /**
     * 分组名称
     */
    private static final String GROUP_CODE = "BaseUser";

    /**
     * Used only by reloadTransCache, to rebuild the cached translations for GROUP_CODE after user
     * writes.
     */
    @Autowired
    private EasyTransDicCacheService easyTransDicCacheService;

    @Autowired
    BaseDeptService baseDeptService;
    /**
     * Injected as a lazy proxy, so the real bean is resolved only when getDefaultPassword first
     * reads a parameter through it.
     */
    @Autowired
    @Lazy
    ModuleManager moduleManager;

    /**
     * Handles the user-position link rows that saveUser and saveUserBasicParam keep in step with
     * the submitted positions.
     */
    @Autowired
    BaseUserPositionService baseUserPositionService;

    /**
     * Handles the user-subordinate rows that saveUser inserts and replaces.
     */
    @Autowired
    BaseUserSubordinateService baseUserSubordinateService;

    /**
     * Supplies the user ids already linked to a role, for pageUserForRole.
     */
    @Autowired
    BaseRoleUserService roleUserService;

    /**
     * Expands an organisation into child organisation ids for the ORG filter.
     */
    @Autowired
    BaseOrgService baseOrgService;


    /**
     * 分页查询  用于分页应用
     *
     * @param pageRequest
     * @param orgId
     * @param deptId
     * @param userStatus
     * @param searchKey
     * @return
     */
    public PageRequest pageUserByOrgId(PageRequest pageRequest, Long orgId, Long deptId, String userStatus, String searchKey) {
        // The department ids from getChildrenIds become an IN filter. When the list is empty, the
        // size check drops the filter, so the page covers the whole organisation.
        List<Long> deptIds = baseDeptService.getChildrenIds(orgId, deptId, true);
        // The two left joins fill orgName and deptName and still keep users whose org or dept row
        // is missing. The search terms sit inside and(...) so their ORs stay grouped: searchKey
        // "li" gives orgId = ? AND (emp_name LIKE '%li%' OR user_name LIKE ... OR phone ... OR
        // nick_name ...). A bare OR there would escape the org filter.
        MPJLambdaWrapper<BaseUser> wrapper = new MPJLambdaWrapper<BaseUser>()
                .selectAll(BaseUser.class)
                .select(BaseOrg::getOrgName)
                .select(BaseDept::getDeptName)
                .leftJoin(BaseOrg.class, BaseOrg::getOrgId, BaseUser::getOrgId)
                .leftJoin(BaseDept.class, BaseDept::getDeptId, BaseUser::getDeptId)
                .in(deptIds.size() > 0, BaseUser::getDeptId, deptIds)
                .eq(BaseUser::getOrgId, orgId)
                .eq(StrUtil.isNotEmpty(userStatus), BaseUser::getUserStatus, userStatus)
                .and(StrUtil.isNotEmpty(searchKey), wr -> {
                    wr.like(BaseUser::getEmpName, searchKey).or()
                            .like(BaseUser::getUserName, searchKey).or()
                            .like(BaseUser::getPhone, searchKey).or()
                            .like(BaseUser::getNickName, searchKey);
                }).orderByAsc(BaseUser::getOrdNo);
        // The query writes its records and total into the same pageRequest object, which is why
        // the method returns its argument instead of the call's result.
        baseMapper.selectJoinPage(pageRequest, BaseUser.class, wrapper);
        return pageRequest;
    }

    /**
     * 分页查询  用于分页应用
     *
     * @param pageRequest
     * @param deptId
     * @param searchKey
     * @return
     */
    public PageRequest pageWithLoginUser(PageRequest pageRequest, Long deptId, String searchKey) {
        // The organisation comes from the logged-in user, not from the caller. Assert.notNull
        // throws IllegalArgumentException when no one is logged in.
        LoginUser loginUser = SecurityUtil.getLoginUser();
        Assert.notNull(loginUser, "当前登陆人不能为空");
        Long orgId = loginUser.getOrgId();
        List<Long> deptIds = new ArrayList<>();
        // A null deptId leaves deptIds empty. CollUtil.isNotEmpty then drops the IN filter, so
        // every department of the organisation is searched.
        if (deptId != null) {
            deptIds = baseDeptService.getChildrenIds(orgId, deptId, true);
        }
        MPJLambdaWrapper<BaseUser> wrapper = new MPJLambdaWrapper<BaseUser>()
                .selectAll(BaseUser.class)
                .select(BaseOrg::getOrgName)
                .select(BaseDept::getDeptName)
                .leftJoin(BaseOrg.class, BaseOrg::getOrgId, BaseUser::getOrgId)
                .leftJoin(BaseDept.class, BaseDept::getDeptId, BaseUser::getDeptId)
                .in(CollUtil.isNotEmpty(deptIds), BaseUser::getDeptId, deptIds)
                .eq(BaseUser::getOrgId, orgId)
                .and(StrUtil.isNotEmpty(searchKey), w -> {
                    w.like(BaseUser::getEmpName, searchKey).or()
                            .like(BaseUser::getUserName, searchKey);
                })
                .orderByAsc(BaseUser::getUserId);
        baseMapper.selectJoinPage(pageRequest, BaseUser.class, wrapper);

        return pageRequest;
    }

    /**
     * 查询未关联该角色的用户, 用于分页应用
     *
     * @param pageRequest
     * @param roleId
     * @param orgId
     * @param searchKey
     * @return
     */
    public PageRequest pageUserForRole(PageRequest pageRequest, Long roleId, Long orgId, String searchKey) {
        // Users who already hold the role are excluded. The size check skips notIn for a role with
        // no users, because an empty NOT IN list is not valid SQL.
        List<Long> userIds = roleUserService.getUserIds(roleId);
        MPJLambdaWrapper<BaseUser> wrapper = new MPJLambdaWrapper<BaseUser>()
                .selectAll(BaseUser.class)
                .select(BaseOrg::getOrgName)
                .select(BaseDept::getDeptName)
                .leftJoin(BaseOrg.class, BaseOrg::getOrgId, BaseUser::getOrgId)
                .leftJoin(BaseDept.class, BaseDept::getDeptId, BaseUser::getDeptId)
                .eq(BaseUser::getOrgId, orgId)
                .notIn(userIds.size() > 0, BaseUser::getUserId, userIds)
                .and(StrUtil.isNotEmpty(searchKey), wr -> {
                    wr.like(BaseUser::getEmpName, searchKey).or()
                            .like(BaseUser::getUserName, searchKey);
                })
                .orderByAsc(BaseUser::getUserId);
        baseMapper.selectJoinPage(pageRequest, BaseUser.class, wrapper);
        return pageRequest;
    }


    /**
     * 查询默认密码
     *
     * @return
     */
    public String getDefaultPassword() {
        // The key passed is the enum constant's name, so the stored parameter must be registered
        // under that exact name.
        return moduleManager.getParamValue(CommonEmbedParamEnum.APP_DEFAULT_PASSWORD.name());
    }

    /**
     * 重置密码
     *
     * @param id
     * @param password
     */
    public void resetPassword(Long id, String password) {
        // A missing user raises BizException before any write. The new password is hashed by
        // encodePassword and the modify time is stamped, then the whole loaded row is written back
        // by id.
        BaseUser user = baseMapper.selectById(id);
        if (user == null) {
            throw new BizException("该用户不存在");
        }
        user.setUserPassword(encodePassword(password));
        user.setPasswordModifyTime(new Date());
        baseMapper.updateById(user);
    }

    /**
     * 编辑用户信息
     *
     * @param entity
     */
    public BaseUser saveUserBasicParam(BaseUser entity) {
        // Loads the stored user and copies over only six profile fields. Password, organisation,
        // department and status keep their stored values whatever the caller sent.
        // entity.getUserId() must name an existing user, because the loaded record is dereferenced
        // directly.
        BaseUser baseUser = getById(entity.getUserId());
        baseUser.setEmpName(entity.getEmpName());
        baseUser.setNickName(entity.getNickName());
        baseUser.setPhone(entity.getPhone());
        baseUser.setGender(entity.getGender());
        baseUser.setBirthday(entity.getBirthday());
        baseUser.setEmail(entity.getEmail());

        // positions collects the link rows to write back; baseUserPositionIds records which
        // existing link ids the caller kept.
        List<BaseUserPosition> positions = new ArrayList<>();
        List<Long> baseUserPositionIds = new ArrayList<>();
        saveOrUpdate(baseUser);
        if (entity.getBaseUserPositions() != null && entity.getBaseUserPositions().size() > 0) {
            entity.getBaseUserPositions().forEach((userPosition) -> {
                BaseUserPosition position = new BaseUserPosition();
                // Submitted positions that carry an id are kept and later updated. Those without
                // an id become new rows in the saveOrUpdateBatch below.
                if (ObjectUtil.isNotEmpty(userPosition.getUserPositionId())) {
                    baseUserPositionIds.add(userPosition.getUserPositionId());
                }
                position.setUserPositionId(userPosition.getUserPositionId());
                position.setPositionId(userPosition.getPositionId());
                position.setOrgId(userPosition.getOrgId());
                position.setUserId(baseUser.getUserId());
                positions.add(position);
            });
        }
        // Reads every link id stored for this user, to find the ones the caller dropped.
        List<Long> ids = baseUserPositionService.getBaseMapper().selectList(new LambdaQueryWrapper<BaseUserPosition>()
                        .eq(BaseUserPosition::getUserId, baseUser.getUserId()))
                .stream().map(x -> x.getUserPositionId()).collect(Collectors.toList());
        if (ids.size() > 0) {
            // Any stored id that was not resubmitted is deleted. Example: stored 11, 12, 13 and
            // submitted [{id 11}, {no id, position 5}] deletes 12 and 13, updates 11 and inserts
            // one row for position 5. A null or empty submitted list deletes all three, since
            // nothing is kept.
            List<Long> delIds = ids.stream().filter(id -> !baseUserPositionIds.contains(id)).collect(Collectors.toList());
            if (delIds.size() > 0) {
                baseUserPositionService.getBaseMapper().deleteBatchIds(delIds);
            }
        }
        // Runs after the deletes, so kept rows are updated and id-less rows inserted. An empty
        // list writes nothing.
        baseUserPositionService.saveOrUpdateBatch(positions);
        // Refreshes the translation cache because profile names may have changed.
        reloadTransCache();
        return baseUser;
    }

    /**
     * 通过名字查询
     *
     * @param userName
     * @return
     */
    public BaseUser findByUserName(String userName) {
        // Uses the same joins as the paged queries, matched on the exact login name. Returns null
        // when no row matches.
        MPJLambdaWrapper<BaseUser> wrapper = new MPJLambdaWrapper<BaseUser>()
                .selectAll(BaseUser.class)
                .select(BaseOrg::getOrgName)
                .select(BaseDept::getDeptName)
                .leftJoin(BaseOrg.class, BaseOrg::getOrgId, BaseUser::getOrgId)
                .leftJoin(BaseDept.class, BaseDept::getDeptId, BaseUser::getDeptId)
                .eq(BaseUser::getUserName, userName);
        // selectJoinOne maps a single row into BaseUser, including the joined orgName and
        // deptName.
        return baseMapper.selectJoinOne(BaseUser.class, wrapper);
    }

    /**
     * 通过ID查询
     *
     * @param userId
     * @return
     */
    public BaseUser findByUserId(Long userId) {
        // Joined lookup by primary key. Unlike getById, the result also carries orgName and
        // deptName.
        MPJLambdaWrapper<BaseUser> wrapper = new MPJLambdaWrapper<BaseUser>()
                .selectAll(BaseUser.class)
                .select(BaseOrg::getOrgName)
                .select(BaseDept::getDeptName)
                .leftJoin(BaseOrg.class, BaseOrg::getOrgId, BaseUser::getOrgId)
                .leftJoin(BaseDept.class, BaseDept::getDeptId, BaseUser::getDeptId)
                .eq(BaseUser::getUserId, userId);
        return baseMapper.selectJoinOne(BaseUser.class, wrapper);
    }

    /**
     * 判断当前登陆名称是否重复
     *
     * @param entity
     * @return
     */
    public boolean hasRepeat(BaseUser entity) {
        // For an existing user, ne(...) excludes its own row, so keeping the same name does not
        // count as a repeat. With a null userId (a new user), every row with that name counts.
        return baseMapper.exists(new LambdaQueryWrapper<BaseUser>()
                .eq(BaseUser::getUserName, entity.getUserName())
                .ne(entity.getUserId() != null, BaseUser::getUserId, entity.getUserId()));
    }

    /**
     * 通过ID删除
     *
     * @param id
     */
    public void deleteById(Long id) {
        // Reads the row first so that a missing id raises BizException instead of silently
        // deleting nothing.
        BaseUser entity = baseMapper.selectById(id);
        if (entity == null) {
            throw new BizException("用户不存在");
        }
        baseMapper.deleteById(id);
        // Deleted users must also leave the cached translations.
        reloadTransCache();
    }

    /**
     * 刷新缓存
     */
    public void reloadTransCache() {
        // Rebuilds only the translation group named by GROUP_CODE.
        easyTransDicCacheService.reloadGroupTransCache(GROUP_CODE);
    }

    /**
     * 密码加密
     *
     * @param password
     * @return
     */
    public String encodePassword(String password) {
        // Hashes with Sa-Token's SHA-1 helper. resetPassword and saveUser store the password in
        // this form.
        return SaSecureUtil.sha1(password);
    }

    /**
     * 修改密码
     *
     * @param userId
     * @param oldPwd
     * @param newPwd
     */
    public JsonResult changePassword(Long userId, String oldPwd, String newPwd) {
        // BaseUser.matchPassword checks the old password against the stored row. On success the
        // raw newPwd goes to resetPassword, which hashes it and re-reads the user before writing.
        // A wrong old password returns an error result rather than throwing.
        BaseUser baseUser = baseMapper.selectById(userId);
        if (baseUser.matchPassword(oldPwd)) {
            resetPassword(userId, newPwd);
            return JsonResult.OK("成功修改密码,请重新登录！");
        } else {
            return JsonResult.ERROR("原密码输入错误！");
        }
    }

    /**
     * 查询用户列表
     *
     * @return
     */
    public List<BaseUser> userList() {
        // Selects only userId, empName and nickName for every user, ordered by ordNo. Other fields
        // on the returned objects are left unset.
        return baseMapper.selectList(new LambdaQueryWrapper<>(BaseUser.class)
                .select(BaseUser::getUserId, BaseUser::getEmpName, BaseUser::getNickName)
                .orderByAsc(BaseUser::getOrdNo));
    }

    /**
     * 通过机构ID查询用户列表
     *
     * @param orgId
     * @return
     */
    public List<BaseUser> listByOrgId(Long orgId) {
        // A null orgId skips the org filter and lists all users, again with just three columns
        // filled.
        return baseMapper.selectList(new LambdaQueryWrapper<BaseUser>(BaseUser.class)
                .select(BaseUser::getUserId, BaseUser::getEmpName, BaseUser::getUserName)
                .eq(orgId != null, BaseUser::getOrgId, orgId));
    }

    /**
     * 查询用户列表 用于选择组件
     *
     * @param activeKey
     * @param orgId
     * @param deptId
     * @param positionId
     * @param searchKey
     * @return
     */
    public List<BaseUser> listAllUser(String activeKey, Long orgId, Long deptId, Long positionId, String searchKey) {
        // activeKey "dept" browses by organisation and department. Any other value, null included,
        // falls through to the position query below.
        if ("dept".equals(activeKey)) {
            // A null deptId leaves the list empty, which drops the department filter.
            List<Long> deptIds = new ArrayList<>();
            if (deptId != null) {
                deptIds = baseDeptService.getChildrenIds(orgId, deptId, true);
            }
            // Each user is joined to all its positions, and the STRING_AGG_POSITION function folds
            // their names into positionNames. The groupBy on user, org and dept collapses the
            // joined rows back to one per user. disableSubLogicDel stops the join library from
            // adding its logical-delete conditions for the joined tables. Only users whose status
            // is NORMAL are listed.
            return baseMapper.selectList(new MPJLambdaWrapper<>(BaseUser.class)
                    .selectAll(BaseUser.class)
                    .select(BaseOrg::getOrgName)
                    .select(BaseDept::getDeptName)
                    .disableSubLogicDel()
                    .selectFunc(UserFuncEnum.STRING_AGG_POSITION, BasePosition::getPositionName, BaseUser::getPositionNames)
                    .leftJoin(BaseOrg.class, BaseOrg::getOrgId, BaseUser::getOrgId)
                    .leftJoin(BaseDept.class, BaseDept::getDeptId, BaseUser::getDeptId)
                    .leftJoin(BaseUserPosition.class, BaseUserPosition::getUserId, BaseUser::getUserId)
                    .leftJoin(BasePosition.class, BasePosition::getPositionId, BaseUserPosition::getPositionId)
                    .eq(orgId != null, BaseUser::getOrgId, orgId)
                    .in(deptIds.size() > 0, BaseUser::getDeptId, deptIds)
                    .eq(BaseUser::getUserStatus, UserStatus.NORMAL)
                    .and(StrUtil.isNotEmpty(searchKey), wr -> {
                        wr.like(BaseUser::getEmpName, searchKey).or()
                                .like(BaseUser::getUserName, searchKey).or()
                                .like(BaseUser::getNickName, searchKey);
                    })
                    .groupBy(BaseUser::getUserId, BaseUser::getEmpName)
                    .groupBy(BaseOrg::getOrgId)
                    .groupBy(BaseDept::getDeptId)
                    .orderByAsc(BaseUser::getOrdNo)
            );
        }
        // 非部门模式时按岗位查询
        MPJLambdaWrapper<BaseUser> wrapper = new MPJLambdaWrapper<BaseUser>()
                .selectAll(BaseUser.class)
                .innerJoin(BaseUserPosition.class, BaseUserPosition::getUserId, BaseUser::getUserId)
                .eq(BaseUserPosition::getPositionId, positionId);
        // Position mode ignores orgId, deptId and user status. It searches empName or empCode
        // instead of the login and nick names used in dept mode.
        if (StringUtils.isNotBlank(searchKey)) {
            wrapper.and((w) -> {
                w.like(BaseUser::getEmpName, searchKey).or()
                        .like(BaseUser::getEmpCode, searchKey);
            });
        }
        // The inner join keeps only users linked to positionId.
        return selectJoinList(BaseUser.class, wrapper);
    }

    /**
     * 查询用户列表 用于选择组件
     *
     * @param deptId
     * @param searchKey
     * @return
     */
    public List<BaseUser> listByLoginUserOrg(Long deptId, String searchKey) {
        // Runs the same position-aggregating query as the dept branch of listAllUser. Here the
        // organisation comes from the logged-in user, and the search covers only empName and
        // userName.
        LoginUser loginUser = SecurityUtil.getLoginUser();
        Assert.notNull(loginUser, "当前登陆人不能为空");
        Long orgId = loginUser.getOrgId();
        List<Long> deptIds = new ArrayList<>();
        // Without a deptId the department filter is dropped, and all NORMAL users of the login
        // user's organisation are listed.
        if (deptId != null) {
            deptIds = baseDeptService.getChildrenIds(orgId, deptId, true);
        }

        MPJLambdaWrapper<BaseUser> mpjLambdaWrapper = new MPJLambdaWrapper<>(BaseUser.class)
                .selectAll(BaseUser.class)
                .select(BaseOrg::getOrgName)
                .select(BaseDept::getDeptName)
                .disableSubLogicDel()
                .selectFunc(UserFuncEnum.STRING_AGG_POSITION, BasePosition::getPositionName, BaseUser::getPositionNames)
                .leftJoin(BaseOrg.class, BaseOrg::getOrgId, BaseUser::getOrgId)
                .leftJoin(BaseDept.class, BaseDept::getDeptId, BaseUser::getDeptId)
                .leftJoin(BaseUserPosition.class, BaseUserPosition::getUserId, BaseUser::getUserId)
                .leftJoin(BasePosition.class, BasePosition::getPositionId, BaseUserPosition::getPositionId)
                .eq(orgId != null, BaseUser::getOrgId, orgId)
                .in(deptIds.size() > 0, BaseUser::getDeptId, deptIds)
                .eq(BaseUser::getUserStatus, UserStatus.NORMAL)
                .and(StrUtil.isNotEmpty(searchKey), wr -> {
                    wr.like(BaseUser::getEmpName, searchKey).or()
                            .like(BaseUser::getUserName, searchKey);
                })
                .groupBy(BaseUser::getUserId, BaseUser::getEmpName)
                .groupBy(BaseOrg::getOrgId)
                .groupBy(BaseDept::getDeptId)
                .orderByAsc(BaseUser::getOrdNo);
        return baseMapper.selectList(mpjLambdaWrapper);
    }

    /**
     * 查询用户列表 用于选择组件
     *
     * @param searchKey
     * @return
     */
    public List<BaseUser> listByLoginUserDept(String searchKey) {
        // The scope is fixed by the logged-in user's own organisation and department.
        // getChildrenIds is called even when the login user's deptId is null, and an empty result
        // drops the department filter.
        LoginUser loginUser = SecurityUtil.getLoginUser();
        Assert.notNull(loginUser, "当前登陆人不能为空");
        Long orgId = loginUser.getOrgId();
        Long deptId = loginUser.getDeptId();

        List<Long> deptIds = baseDeptService.getChildrenIds(orgId, deptId, true);
        // Uses the same one-row-per-user grouping with aggregated position names as
        // listByLoginUserOrg.
        MPJLambdaWrapper<BaseUser> mpjLambdaWrapper = new MPJLambdaWrapper<>(BaseUser.class)
                .selectAll(BaseUser.class)
                .select(BaseOrg::getOrgName)
                .select(BaseDept::getDeptName)
                .disableSubLogicDel()
                .selectFunc(UserFuncEnum.STRING_AGG_POSITION, BasePosition::getPositionName, BaseUser::getPositionNames)
                .leftJoin(BaseOrg.class, BaseOrg::getOrgId, BaseUser::getOrgId)
                .leftJoin(BaseDept.class, BaseDept::getDeptId, BaseUser::getDeptId)
                .leftJoin(BaseUserPosition.class, BaseUserPosition::getUserId, BaseUser::getUserId)
                .leftJoin(BasePosition.class, BasePosition::getPositionId, BaseUserPosition::getPositionId)
                .eq(orgId != null, BaseUser::getOrgId, orgId)
                .in(deptIds.size() > 0, BaseUser::getDeptId, deptIds)
                .eq(BaseUser::getUserStatus, UserStatus.NORMAL)
                .and(StrUtil.isNotEmpty(searchKey), wr -> {
                    wr.like(BaseUser::getEmpName, searchKey).or()
                            .like(BaseUser::getUserName, searchKey);
                })
                .groupBy(BaseUser::getUserId, BaseUser::getEmpName)
                .groupBy(BaseOrg::getOrgId)
                .groupBy(BaseDept::getDeptId)
                .orderByAsc(BaseUser::getOrdNo);
        return baseMapper.selectList(mpjLambdaWrapper);
    }

    /**
     * 根据id获取用户，若返回空则不抛出异常，继续执行
     *
     * @param userId 用户id
     * @return 用户数据
     */
    public WfUser getUserByIdWithoutException(String userId) {
        // Long.valueOf throws NumberFormatException for a non-numeric id. There is no existence
        // check, so a missing user is handed to the conversion as null.
        BaseUser baseUser = getById(Long.valueOf(userId));
        // Copies matching properties by name from BaseUser into a WfUser.
        return BeanUtil.toBean(baseUser, WfUser.class);
    }

    /**
     * 根据用户id列表获取用户数据列表，若返回空则不抛出异常，继续执行
     *
     * @param userIdList 用户id
     * @return 用户数据列表
     */
    public List<WfUser> getUserListByIdListWithoutException(List<String> userIdList) {
        // Parses the ids to Long and loads them in one IN query. Ids with no user are simply
        // absent, and the order follows the database rather than the input list.
        return this.listByIds(userIdList.stream().map(Long::valueOf).collect(Collectors.toList())).stream().map((baseUser) -> BeanUtil.toBean(baseUser, WfUser.class)).collect(Collectors.toList());
    }

    /**
     * 根据id获取用户，若返回空则抛出异常
     *
     * @param userId 用户id
     * @return 用户数据
     */
    public WfUser getUserByIdWithException(String userId) {
        BaseUser baseUser = getById(Long.valueOf(userId));
        // Unlike getUserByIdWithoutException, a missing user stops here with a BizException that
        // carries the requested id.
        if (ObjectUtil.isEmpty(baseUser)) {
            throw new BizException("用户不存在，id值为：{}", userId);
        }
        return BeanUtil.toBean(baseUser, WfUser.class);
    }

    /**
     * 根据机构id列表获取机构下的人员id列表
     *
     * @param orgIdList 机构id列表
     * @return 人员id列表
     */
    public List<String> getUserIdListByOrgIdList(List<String> orgIdList) {
        // A null or empty list returns a fresh empty list without querying, so no empty IN clause
        // is built.
        if (ObjectUtil.isNotEmpty(orgIdList)) {
            return this.list(new LambdaQueryWrapper<BaseUser>().in(BaseUser::getOrgId, orgIdList.stream().map(Long::valueOf).collect(Collectors.toList()))).stream().map(BaseUser::getUserId).map(String::valueOf).collect(Collectors.toList());
        } else {
            return CollectionUtil.newArrayList();
        }
    }

    /**
     * 根据部门id列表获取人员id列表
     *
     * @param deptIdList 部门id列表
     * @return 人员id列表
     */
    public List<String> getUserIdListByDeptIdList(List<String> deptIdList) {
        // Same guard as the organisation variant. Only users whose deptId is in the list match;
        // child departments are not added.
        if (ObjectUtil.isNotEmpty(deptIdList)) {
            return this.list(new LambdaQueryWrapper<BaseUser>().in(BaseUser::getDeptId, deptIdList.stream().map(Long::valueOf).collect(Collectors.toList()))).stream().map(BaseUser::getUserId).map(String::valueOf).collect(Collectors.toList());
        } else {
            return CollectionUtil.newArrayList();
        }
    }

    /**
     * 根据岗位id列表获取人员id列表
     *
     * @param positionIdList 岗位id列表
     * @return 人员id列表
     */
    public List<String> getUserIdListByPositionIdList(List<String> positionIdList) {
        if (ObjectUtil.isNotEmpty(positionIdList)) {
            // The inner join yields one row per matching position link, so a user holding two of
            // the listed positions appears twice in the returned ids.
            MPJLambdaWrapper<BaseUser> wrapper = new MPJLambdaWrapper<BaseUser>()
                    .selectAll(BaseUser.class)
                    .innerJoin(BaseUserPosition.class, BaseUserPosition::getUserId, BaseUser::getUserId)
                    .in(BaseUserPosition::getPositionId, positionIdList.stream().map(Long::valueOf).collect(Collectors.toList()));
            return this.list(wrapper).stream().map(BaseUser::getUserId).map(String::valueOf).collect(Collectors.toList());
        } else {
            return CollectionUtil.newArrayList();
        }
    }

    /**
     * 根据上级级别从当前人员往上爬取出上级人员id列表，当输入-1时，逐级持续往上爬取，
     *
     * @param userIdList      存放上级人员id的列表
     * @param userId          当前人员id
     * @param orgId           当前人员所在机构id
     * @param supervisorLevel 上级级别
     * @return 上级人员id列表
     */
    public WfUser getSupervisorIdBySupervisorLevel(List<String> userIdList, String userId, String orgId, String supervisorLevel) {
        // 从base_user表中根据userId获取当前人员信息，再根据当前人员信息的direct_manager（直接上级）获取上级人员id
        BaseUser baseUser = this.getById(Long.valueOf(userId));
        // manager is the current user's directManager as a string, or null when the user or its
        // manager is missing. Level "-1" climbs the whole chain and appends each manager to
        // userIdList, which the caller must pass as a mutable list. Example: for A→B→C where C has
        // no manager, the calls for A, B and C return idList [B, C]. If A itself has no manager,
        // idList is [A]. Meeting a manager already in the list stops the climb.
        String manager = Optional.ofNullable(baseUser).map(BaseUser::getDirectManager).map(String::valueOf).orElse(null);
        // 参数级别为1，则获取自己的上级；级别为2，则获取上级的上级，依次类推。若未获取到用户，则直接返回空集合{}
        if (supervisorLevel.equals("-1")) {
            // 若没有manager了，直接返回
            if (ObjectUtil.isEmpty(manager)) {
                if (ObjectUtil.isEmpty(userIdList)) {
                    // 无上级，默认给自己；有上级则给上级列表
                    return WfUser.builder().userId(userId).idList(CollectionUtil.newArrayList(userId)).build();
                } else {
                    return WfUser.builder().userId(userId).idList(userIdList).build();
                }
            } else {
                // 当前结果中已经有该manager直接返回
                if (ObjectUtil.isNotEmpty(userIdList) && userIdList.contains(manager)) {
                    // On a repeated manager, this return builds a WfUser without setting idList.
                    return WfUser.builder().userId(userId).build();
                }
                // 若没有则加入当前manager，往上查询上级
                userIdList.add(manager);
                return this.getSupervisorIdBySupervisorLevel(userIdList, manager, orgId, supervisorLevel);
            }
        } else {
            // Numeric mode: running out of managers before reaching the target level returns an
            // empty idList and no userId.
            if (ObjectUtil.isEmpty(manager)) {
                return WfUser.builder().idList(CollectionUtil.newArrayList()).build();
            } else {
                // 当前manager只是目标上级前一级
                String nextLevel = Convert.toStr(Convert.toInt(supervisorLevel) - 1);
                // Each step uses up one level. Example with A→B→C and level "2": the call for A
                // sees manager B and nextLevel "1", adds B and recurses on B. That call sees C and
                // nextLevel "0", and returns userId C with idList [C]. Only the target supervisor
                // is returned, not the path.
                if (nextLevel.equals("0")) {
                    return WfUser.builder().userId(manager).idList(CollectionUtil.newArrayList(manager)).build();
                } else {
                    // 当前结果中已经有该manager直接返回
                    if (ObjectUtil.isNotEmpty(userIdList) && userIdList.contains(manager)) {
                        // A repeated manager ends the climb early. It returns the id reached so
                        // far together with the list gathered.
                        return WfUser.builder().userId(userId).idList(userIdList).build();
                    }
                    userIdList.add(manager);
                    return this.getSupervisorIdBySupervisorLevel(userIdList, manager, orgId, nextLevel);
                }
            }
        }
    }

    /**
     * 机构user列表
     *
     * @param orgId     机构id
     * @param deptId    部门id
     * @param searchKey 查询关键词
     * @return 用户列表
     */
    public List<WfUser> wfUserList(String orgId, String deptId, String searchKey) {
        // With an orgId, a given deptId filters on that single department. Without a deptId, every
        // department that listAllByOrder returns for the organisation is used. Without an orgId,
        // deptId is ignored and no scope filter applies.
        LambdaQueryWrapper<BaseUser> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        if (ObjectUtil.isNotEmpty(orgId)) {
            if (StrUtil.isNotEmpty(deptId)) {
                lambdaQueryWrapper.eq(BaseUser::getDeptId, Long.valueOf(deptId));
            } else {
                List<Long> childDeptList = CollStreamUtil.toList(baseDeptService.listAllByOrder(Long.valueOf(orgId)), BaseDept::getDeptId);
                if (ObjectUtil.isNotEmpty(childDeptList)) {
                    lambdaQueryWrapper.in(BaseUser::getDeptId, childDeptList);
                } else {
                    // An organisation with no departments returns an empty list without querying,
                    // since an IN with no values would be invalid.
                    return ListUtil.empty();
                }
            }
        }
        // The name search is skipped when searchKey is null or empty.
        lambdaQueryWrapper.like(ObjectUtil.isNotEmpty(searchKey), BaseUser::getEmpName, searchKey);
        List<BaseUser> baseUserList = this.list(lambdaQueryWrapper);
        return baseUserList.stream().map((baseUser) -> BeanUtil.toBean(baseUser, WfUser.class)).collect(Collectors.toList());
    }

    /**
     * 根据结束级别获取多个上级id列表
     *
     * @param userId   传入人员id
     * @param orgId    机构id
     * @param endLevel 结束级别id
     * @return 上级id列表
     */
    public List<String> getMulSupervisorIdListByEndLevel(String userId, String orgId, String endLevel) {
        // For a numeric endLevel n, levels 1 to n-1 are looked up one by one, each as a fresh
        // climb from userId with a new list. Example: for A→B→C→D, endLevel "3" asks for levels 1
        // and 2 and yields [B, C]. endLevel "1" yields an empty list.
        List<String> resultList = CollectionUtil.newArrayList();


        if (!endLevel.equals("-1")) {
            Integer levelValue = Convert.toInt(endLevel);
            for (int i = 1; i < levelValue; i++) {
                String supervisorId = this.getSupervisorIdBySupervisorLevel(CollectionUtil.newArrayList(), userId, orgId, Convert.toStr(i)).getUserId();
                if (ObjectUtil.isNotEmpty(supervisorId)) {
                    resultList.add(supervisorId);
                } else {
                    // The first level with no supervisor ends the loop and returns the levels
                    // found so far.
                    return resultList;
                }
            }
        } else {
            // "-1" returns the whole chain from one climb, or [userId] when the user has no
            // manager. A missing or empty idList adds nothing.
            List<String> idList = this.getSupervisorIdBySupervisorLevel(CollectionUtil.newArrayList(), userId, orgId, endLevel).getIdList();
            if (ObjectUtil.isNotEmpty(idList)) {
                resultList.addAll(idList);
            }
        }
        return resultList;
    }

    /**
     * 保存用户数据
     * 同时保存岗位及下属信息
     *
     * @param entity 用户数据
     * @return 统一返回
     */
    @Transactional(rollbackFor = Exception.class)
    public JsonResult<BaseUser> saveUser(BaseUser entity) {
        // Runs in one transaction that rolls back on any exception, so the user, position and
        // subordinate rows are written together or not at all.
        List<BaseUserPosition> positions = new ArrayList<>();
        List<Long> baseUserPositionIds = new ArrayList<>();
        List<BaseUserSubordinate> subordinate = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        // A null userId means a new user; any other value takes the update branch.
        if (entity.getUserId() == null) {
            // A new user always starts with the configured default password, stored hashed.
            String defPassword = getDefaultPassword();
            // 设置默认密码
            entity.setUserPassword(encodePassword(defPassword));
            // Saves first so that entity.getUserId() is filled before the position and subordinate
            // rows below copy it.
            saveOrUpdate(entity);
            if (entity.getBaseUserPositions() != null && entity.getBaseUserPositions().size() > 0) {
                entity.getBaseUserPositions().forEach((userPosition) -> {
                    // New-user positions never copy userPositionId, so every submitted position is
                    // inserted.
                    BaseUserPosition position = new BaseUserPosition();
                    position.setPositionId(userPosition.getPositionId());
                    position.setOrgId(userPosition.getOrgId());
                    position.setUserId(entity.getUserId());
                    positions.add(position);
                });
                baseUserPositionService.saveOrUpdateBatch(positions);
            }
            if (CollUtil.isNotEmpty(entity.getBaseUserSubordinates())) {
                subordinate = entity.getBaseUserSubordinates().stream().map(item -> {
                    BaseUserSubordinate sub = new BaseUserSubordinate();
                    sub.setSubordinateId(item.getSubordinateId());
                    sub.setUserId(entity.getUserId());
                    sub.setOrgId(entity.getOrgId());
                    return sub;
                }).collect(Collectors.toList());
                // Subordinate rows are inserted with the new user's id and organisation.
                baseUserSubordinateService.saveBatch(subordinate);
            }

            reloadTransCache();
            // The plain default password is set on the returned entity and included in the
            // message, so the creator can pass it on.
            entity.setDefPassword(defPassword);
            return JsonResult.OK("新增用户成功,默认密码:" + defPassword).data(entity);
        } else {
            // Positions are synced as in saveUserBasicParam. Submitted links with an id are kept
            // and updated, id-less ones are inserted, and stored links that were not resubmitted
            // are deleted; a null or empty list deletes them all.
            saveOrUpdate(entity);
            if (entity.getBaseUserPositions() != null && entity.getBaseUserPositions().size() > 0) {
                entity.getBaseUserPositions().forEach((userPosition) -> {
                    BaseUserPosition position = new BaseUserPosition();
                    if (ObjectUtil.isNotEmpty(userPosition.getUserPositionId())) {
                        baseUserPositionIds.add(userPosition.getUserPositionId());
                    }
                    position.setUserPositionId(userPosition.getUserPositionId());
                    position.setPositionId(userPosition.getPositionId());
                    position.setOrgId(userPosition.getOrgId());
                    position.setUserId(entity.getUserId());
                    positions.add(position);
                });
            }
            List<Long> ids = baseUserPositionService.getBaseMapper().selectList(new LambdaQueryWrapper<BaseUserPosition>()
                            .eq(BaseUserPosition::getUserId, entity.getUserId()))
                    .stream().map(x -> x.getUserPositionId()).collect(Collectors.toList());
            if (ids.size() > 0) {
                List<Long> delIds = ids.stream().filter(id -> !baseUserPositionIds.contains(id)).collect(Collectors.toList());
                if (delIds.size() > 0) {
                    baseUserPositionService.getBaseMapper().deleteBatchIds(delIds);
                }
            }
            baseUserPositionService.saveOrUpdateBatch(positions);
            // Subordinates follow a different rule. A null list leaves the stored rows alone, an
            // empty list deletes them all, and a non-empty list replaces them. Example: stored [7,
            // 8] and submitted [9] ends with just [9].
            if (entity.getBaseUserSubordinates() != null) {
                baseUserSubordinateService.deleteByUserId(entity.getUserId());
            }
            if (CollUtil.isNotEmpty(entity.getBaseUserSubordinates())) {
                subordinate = entity.getBaseUserSubordinates().stream().map(item -> {
                    BaseUserSubordinate sub = new BaseUserSubordinate();
                    sub.setSubordinateId(item.getSubordinateId());
                    sub.setUserId(entity.getUserId());
                    sub.setOrgId(entity.getOrgId());
                    return sub;
                }).collect(Collectors.toList());
                baseUserSubordinateService.saveBatch(subordinate);
            }

            // Refreshes the cache only after all link rows are written.
            reloadTransCache();
            return JsonResult.OK("操作成功").data(entity);
        }
    }

    /**
     * 获取用户的下属列表
     *
     * @param userId 用户id
     * @return 下属列表
     */
    public List<BaseUser> getUnderlingsByUserId(Long userId) {
        // A null userId falls back to the logged-in user.
        if (userId == null) {
            userId = SecurityUtil.getLoginUserId();
        }
        // Returns only direct reports: users whose directManager equals userId, one level deep.
        // getSubordinateByUserId uses the separate subordinate table instead.
        List<BaseUser> baseUserList = baseMapper
                .selectList(new LambdaQueryWrapper<BaseUser>()
                        .eq(BaseUser::getDirectManager, userId));
        return baseUserList;
    }

    /**
     * 根据岗位id查询员工id列表
     *
     * @param positionId 岗位id
     * @return 员工id列表
     */
    public List<Long> getUserIdListByPositionId(Long positionId) {

        // The inner join returns one row per link, so a user linked twice to the same position
        // appears twice in the id list.
        MPJLambdaWrapper<BaseUser> wrapper = new MPJLambdaWrapper<BaseUser>()
                .selectAll(BaseUser.class)
                .innerJoin(BaseUserPosition.class, BaseUserPosition::getUserId, BaseUser::getUserId)
                .eq(BaseUserPosition::getPositionId, positionId);
        List<BaseUser> baseUsers = baseMapper.selectList(wrapper);

        // 提取员工ID列表
        List<Long> userIds = baseUsers.stream().map(BaseUser::getUserId).collect(Collectors.toList());
        return userIds;
    }

    /**
     * 根据角色id查询员工id列表
     *
     * @param roleId 角色id
     * @return 员工id列表
     */
    public List<Long> getUserIdListByRoleId(Long roleId) {
        // Works like the position lookup, but through the role-user link table.
        MPJLambdaWrapper<BaseUser> wrapper = new MPJLambdaWrapper<BaseUser>()
                .selectAll(BaseUser.class)
                .innerJoin(BaseRoleUser.class, BaseRoleUser::getUserId, BaseUser::getUserId)
                .eq(BaseRoleUser::getRoleId, roleId);
        List<BaseUser> baseUsers = baseMapper.selectList(wrapper);

        // 提取员工ID列表
        List<Long> userIds = baseUsers.stream().map(BaseUser::getUserId).collect(Collectors.toList());
        return userIds;
    }

    /**
     * 根据部门id查询员工id列表
     *
     * @param deptId 部门id
     * @return 员工id列表
     */
    public List<Long> getUserIdListByDeptId(Long deptId) {
        // The department must exist, because its organisation id is read directly.
        Long orgId = baseDeptService.getById(deptId).getOrgId();
        List<Long> deptIds = baseDeptService.getChildrenIds(orgId, deptId, true);
        // If getChildrenIds returns an empty list, the IN filter is dropped and the wrapper has no
        // conditions, so every user's id is returned.
        MPJLambdaWrapper<BaseUser> wrapper = new MPJLambdaWrapper<BaseUser>()
                .in(deptIds.size() > 0, BaseUser::getDeptId, deptIds);
        List<BaseUser> baseUsers = baseMapper.selectList(wrapper);

        // 提取员工ID列表
        List<Long> userIds = baseUsers.stream().map(BaseUser::getUserId).collect(Collectors.toList());
        return userIds;
    }

    /**
     * 查询所有员工岗位对应关系
     *
     * @return 用户岗位关联信息列表
     */
    public List<BaseUser> getAllUserPosition() {
        // Delegates to a custom mapper query.
        return baseMapper.getAllUserPosition();
    }


    /**
     * 筛选用户
     *
     * @param pageRequest
     * @param filterUserRequest
     * @return
     */
    public PageRequest pageUserForFilter(PageRequest pageRequest, FilterUserRequest filterUserRequest) {

        // 筛选条件，改写成wrapper
        MPJLambdaWrapper<BaseUser> wrapper = new MPJLambdaWrapper<>();
        // filterType decides which builder fills the shared wrapper and runs the page query. An
        // unknown or null type leaves pageRequest untouched.
        if ("ORG".equals(filterUserRequest.getFilterType())) {
            pageUserForFilterByOrg(pageRequest, filterUserRequest, wrapper);
        } else if ("DEPT".equals(filterUserRequest.getFilterType())) {
            pageUserForFilterByDept(pageRequest, filterUserRequest, wrapper);
        } else if ("POSITION".equals(filterUserRequest.getFilterType())) {
            pageUserForFilterByPosition(pageRequest, filterUserRequest, wrapper);
        } else if ("ROLE".equals(filterUserRequest.getFilterType())) {
            pageUserForFilterByRole(pageRequest, filterUserRequest, wrapper);
        }

        return pageRequest;
    }

    /**
     * The ORG filter scopes by the chosen organisation and its child organisations from
     * baseOrgService. It can also narrow to a department expanded through getChildrenIds.
     */
    private void pageUserForFilterByOrg(PageRequest pageRequest, FilterUserRequest filterUserRequest, MPJLambdaWrapper<BaseUser> wrapper) {

        List<Long> deptIds = new ArrayList<>();
        // The organisation id is parsed here too, so a deptId without an orgId throws
        // NumberFormatException.
        if (StrUtil.isNotBlank(filterUserRequest.getDeptId())) {
            deptIds = baseDeptService.getChildrenIds(Long.parseLong(filterUserRequest.getOrgId()), Long.parseLong(filterUserRequest.getDeptId()), true);
        }

        List<Long> orgIds = new ArrayList<>();
        if (StrUtil.isNotBlank(filterUserRequest.getOrgId())) {
            orgIds = baseOrgService.getChildrenIds(Long.parseLong(filterUserRequest.getOrgId()), true);
        }

        // 使用distinct去重
        wrapper
                .distinct()
                .select(BaseUser::getUserId)
                .select(BaseUser::getEmpCode)
                .select(BaseUser::getEmpName)
                .select(BaseUser::getOrdNo)
                .select(BaseOrg::getOrgName)
                .select(BaseDept::getDeptName)
                .leftJoin(BaseOrg.class, BaseOrg::getOrgId, BaseUser::getOrgId)
                .leftJoin(BaseDept.class, BaseDept::getDeptId, BaseUser::getDeptId)
                .in(deptIds.size() > 0, BaseUser::getDeptId, deptIds)
                .in(orgIds.size() > 0, BaseUser::getOrgId, orgIds)
                .eq(BaseUser::getEnabled, 1)
                .eq(BaseUser::getUserStatus, UserStatus.NORMAL)
                .and(StrUtil.isNotEmpty(filterUserRequest.getSearchKey()), wr -> {
                    wr.like(BaseUser::getEmpName, filterUserRequest.getSearchKey()).or()
                            .like(BaseUser::getUserName, filterUserRequest.getSearchKey());
                })
                .notIn(StrUtil.isNotEmpty(filterUserRequest.getNotIn()), BaseUser::getUserId,
                        Arrays.stream(StrUtil.emptyIfNull(filterUserRequest.getNotIn()).split(",")).filter(CharSequenceUtil::isNotEmpty).map(Long::valueOf).collect(Collectors.toList()))
                .orderByAsc(BaseUser::getOrdNo);
        // notIn takes a comma-separated list of user ids to leave out. Its value is built even
        // when the condition is false, so emptyIfNull keeps split from running on null. Empty
        // pieces are dropped, so "3,,5" excludes 3 and 5. Only enabled users with status NORMAL
        // are paged, ordered by ordNo.
        baseMapper.selectJoinPage(pageRequest, BaseUser.class, wrapper);

    }

    /**
     * DEPT filter: deptId holds comma-separated ids, each parsed with Long.valueOf, so an empty
     * piece such as in "1,,2" throws.
     */
    private void pageUserForFilterByDept(PageRequest pageRequest, FilterUserRequest filterUserRequest, MPJLambdaWrapper<BaseUser> wrapper) {

        List<Long> deptIds = new ArrayList<>();
        if (StrUtil.isNotBlank(filterUserRequest.getDeptId())) {
            deptIds = Arrays.stream(filterUserRequest.getDeptId().split(",")).map(Long::valueOf).collect(Collectors.toList());

            // 获取所有子部门, 不包括自己
            List<Long> finalDeptIds = new ArrayList<>();
            // The ids from getChildrenDeptIds for every chosen department are appended to the
            // chosen ones. Example: "4" with children 6 and 7 filters on [4, 6, 7]. They are
            // collected into finalDeptIds first because changing deptIds while forEach walks it
            // would throw ConcurrentModificationException.
            deptIds.forEach(deptId -> finalDeptIds.addAll(baseDeptService.getChildrenDeptIds(deptId)));
            deptIds.addAll(finalDeptIds);
        }

        // 使用distinct去重
        wrapper
                .distinct()
                .select(BaseUser::getUserId)
                .select(BaseUser::getEmpCode)
                .select(BaseUser::getEmpName)
                .select(BaseUser::getOrdNo)
                .select(BaseOrg::getOrgName)
                .select(BaseDept::getDeptName)
                .leftJoin(BaseOrg.class, BaseOrg::getOrgId, BaseUser::getOrgId)
                .leftJoin(BaseDept.class, BaseDept::getDeptId, BaseUser::getDeptId)
                .in(deptIds.size() > 0, BaseUser::getDeptId, deptIds)
                .eq(BaseUser::getEnabled, 1)
                .eq(BaseUser::getUserStatus, UserStatus.NORMAL)
                .and(StrUtil.isNotEmpty(filterUserRequest.getSearchKey()), wr -> {
                    wr.like(BaseUser::getEmpName, filterUserRequest.getSearchKey()).or()
                            .like(BaseUser::getUserName, filterUserRequest.getSearchKey());
                })
                .notIn(StrUtil.isNotEmpty(filterUserRequest.getNotIn()), BaseUser::getUserId,
                        Arrays.stream(StrUtil.emptyIfNull(filterUserRequest.getNotIn()).split(",")).filter(CharSequenceUtil::isNotEmpty).map(Long::valueOf).collect(Collectors.toList()))
                .orderByAsc(BaseUser::getOrdNo);

        // Applies the same enabled, NORMAL status, search and exclusion rules as the ORG filter.
        baseMapper.selectJoinPage(pageRequest, BaseUser.class, wrapper);

    }


    /**
     * POSITION filter: department ids are used as given, without child departments, and positionId
     * is a comma-separated list too.
     */
    private void pageUserForFilterByPosition(PageRequest pageRequest, FilterUserRequest filterUserRequest, MPJLambdaWrapper<BaseUser> wrapper) {

        List<Long> deptIds = new ArrayList<>();
        if (StrUtil.isNotBlank(filterUserRequest.getDeptId())) {
            deptIds = Arrays.stream(filterUserRequest.getDeptId().split(",")).map(Long::valueOf).collect(Collectors.toList());
        }

        List<Long> positionIds = new ArrayList<>();
        // An empty position list drops the position filter. The inner join still limits the page
        // to users holding at least one position.
        if (StrUtil.isNotBlank(filterUserRequest.getPositionId())) {
            positionIds = Arrays.stream(filterUserRequest.getPositionId().split(",")).map(Long::valueOf).collect(Collectors.toList());
        }

        // 使用distinct去重
        wrapper
                .distinct()
                .select(BaseUser::getUserId)
                .select(BaseUser::getEmpCode)
                .select(BaseUser::getEmpName)
                .select(BaseUser::getOrdNo)
                .select(BaseOrg::getOrgName)
                .select(BaseDept::getDeptName)
                .leftJoin(BaseOrg.class, BaseOrg::getOrgId, BaseUser::getOrgId)
                .leftJoin(BaseDept.class, BaseDept::getDeptId, BaseUser::getDeptId)
                .innerJoin(BaseUserPosition.class, BaseUserPosition::getUserId, BaseUser::getUserId)
                .in(deptIds.size() > 0, BaseUser::getDeptId, deptIds)
                .in(positionIds.size() > 0, BaseUserPosition::getPositionId, positionIds)
                .eq(BaseUser::getEnabled, 1)
                .eq(BaseUser::getUserStatus, UserStatus.NORMAL)
                .and(StrUtil.isNotEmpty(filterUserRequest.getSearchKey()), wr -> {
                    wr.like(BaseUser::getEmpName, filterUserRequest.getSearchKey()).or()
                            .like(BaseUser::getUserName, filterUserRequest.getSearchKey());
                })
                .notIn(StrUtil.isNotEmpty(filterUserRequest.getNotIn()), BaseUser::getUserId,
                        Arrays.stream(StrUtil.emptyIfNull(filterUserRequest.getNotIn()).split(",")).filter(CharSequenceUtil::isNotEmpty).map(Long::valueOf).collect(Collectors.toList()))
                .orderByAsc(BaseUser::getOrdNo);

        // A user holding several of the chosen positions joins to several rows. distinct over the
        // selected user, org and dept columns folds them into one.
        baseMapper.selectJoinPage(pageRequest, BaseUser.class, wrapper);

    }


    /**
     * ROLE filter mirrors POSITION but joins role links. A user with no role never appears, and
     * one with several chosen roles is folded into one row by distinct.
     */
    private void pageUserForFilterByRole(PageRequest pageRequest, FilterUserRequest filterUserRequest, MPJLambdaWrapper<BaseUser> wrapper) {

        // 筛选部门范围
        List<Long> deptIds = new ArrayList<>();
        if (StrUtil.isNotBlank(filterUserRequest.getDeptId())) {
            deptIds = Arrays.stream(filterUserRequest.getDeptId().split(",")).map(Long::valueOf).collect(Collectors.toList());
        }


        List<Long> roleIds = new ArrayList<>();
        if (StrUtil.isNotBlank(filterUserRequest.getRoleId())) {
            roleIds = Arrays.stream(filterUserRequest.getRoleId().split(",")).map(Long::valueOf).collect(Collectors.toList());
        }

        // 使用distinct去重
        wrapper
                .distinct()
                .select(BaseUser::getUserId)
                .select(BaseUser::getEmpCode)
                .select(BaseUser::getEmpName)
                .select(BaseUser::getOrdNo)
                .select(BaseOrg::getOrgName)
                .select(BaseDept::getDeptName)
                .leftJoin(BaseOrg.class, BaseOrg::getOrgId, BaseUser::getOrgId)
                .leftJoin(BaseDept.class, BaseDept::getDeptId, BaseUser::getDeptId)
                .innerJoin(BaseRoleUser.class, BaseRoleUser::getUserId, BaseUser::getUserId)
                .in(deptIds.size() > 0, BaseUser::getDeptId, deptIds)
                .in(roleIds.size() > 0, BaseRoleUser::getRoleId, roleIds)
                .eq(BaseUser::getEnabled, 1)
                .eq(BaseUser::getUserStatus, UserStatus.NORMAL)
                .and(StrUtil.isNotEmpty(filterUserRequest.getSearchKey()), wr -> {
                    wr.like(BaseUser::getEmpName, filterUserRequest.getSearchKey()).or()
                            .like(BaseUser::getUserName, filterUserRequest.getSearchKey());
                })
                .notIn(StrUtil.isNotEmpty(filterUserRequest.getNotIn()), BaseUser::getUserId,
                        Arrays.stream(StrUtil.emptyIfNull(filterUserRequest.getNotIn()).split(",")).filter(CharSequenceUtil::isNotEmpty).map(Long::valueOf).collect(Collectors.toList()))
                .orderByAsc(BaseUser::getOrdNo);

        baseMapper.selectJoinPage(pageRequest, BaseUser.class, wrapper);
    }

    /**
     * Returns the users recorded as subordinates of loginUserId in the subordinate table that
     * saveUser maintains, rather than following directManager.
     */
    public List<BaseUser> getSubordinateByUserId(Long loginUserId) {
        MPJLambdaWrapper<BaseUser> w = new MPJLambdaWrapper<>();
        w.selectAll(BaseUser.class)
                .innerJoin(BaseUserSubordinate.class, BaseUserSubordinate::getSubordinateId, BaseUser::getUserId)
                .eq(BaseUserSubordinate::getUserId, loginUserId);
        return  baseMapper.selectList(w);
    }
}
