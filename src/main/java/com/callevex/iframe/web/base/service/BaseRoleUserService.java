/*
 * Manages the rows that link roles to users: adding, listing, paging, counting and deleting them
 * by role, by user or by role-user pair, and giving role members to the workflow layer through
 * WfRoleUserApi. Each method builds a MyBatis-Plus or MPJ join wrapper and hands it to the
 * inherited mapper or batch save, and the class keeps no state of its own between calls.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseDept;
import com.callevex.iframe.web.base.entity.BaseOrg;
import com.callevex.iframe.web.base.entity.BaseRoleUser;
import com.callevex.iframe.web.base.entity.BaseUser;
import com.callevex.iframe.web.base.mapper.BaseRoleUserMapper;
import com.callevex.iframe.web.common.interfaces.workflow.WfRoleUserApi;
import com.callevex.iframe.web.common.pojo.PageRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 角色用户关联 服务实现类
 * </p>
 *
 */
@Service
public class BaseRoleUserService extends MPJBaseServiceImpl<BaseRoleUserMapper, BaseRoleUser> implements WfRoleUserApi {

    /**
     * Adds one link per entry in userIds, all to the same role; a null or empty array returns
     * without touching the database. The new links carry no primary key, so saveOrUpdateBatch
     * inserts each one rather than updating.
     */
    public void addRoleUsers(Long roleId, Long[] userIds) {
        if (ArrayUtil.isEmpty(userIds)) {
            return;
        }
        List<BaseRoleUser> roleUserList = new ArrayList<>();
        for (Long userId : userIds) {
            BaseRoleUser roleUser = new BaseRoleUser();
            roleUser.setRoleId(roleId);
            roleUser.setUserId(userId);
            roleUserList.add(roleUser);
        }

        saveOrUpdateBatch(roleUserList);
    }

    /**
     * Returns the user id of every link row for the role, one id per row.
     */
    public List<Long> getUserIds(Long roleId) {
        return baseMapper.selectList(new QueryWrapper<BaseRoleUser>().lambda().eq(BaseRoleUser::getRoleId, roleId)).stream()
        .map(BaseRoleUser::getUserId)
        .collect(Collectors.toList());
    }

    /**
     * A null or empty userIds returns early, which also keeps an empty IN list out of the delete;
     * otherwise only links of this role whose user id is in the array are removed.
     */
    public void deleteRoleUsers(Long roleId, Long[] userIds) {
        if (ArrayUtil.isEmpty(userIds)) {
            return;
        }
        baseMapper.delete(new QueryWrapper<BaseRoleUser>().lambda().eq(BaseRoleUser::getRoleId, roleId).in(BaseRoleUser::getUserId, userIds));
    }

    /**
     * Fills pageRequest with one page of the role's members, each row carrying the link columns
     * plus the user's login name, employee name and code and the department name from left joins,
     * so a link whose user is missing still appears with those fields empty. A non-empty search
     * matches employee name or employee code with LIKE, and wrapping the two in and(...) keeps the
     * OR from loosening the role filter. Rows come highest role-user id first.
     */
    public PageRequest pageRoleUser(PageRequest pageRequest, Long roleId, String search) {
        MPJLambdaWrapper<BaseRoleUser> wrapper = new MPJLambdaWrapper<BaseRoleUser>(BaseRoleUser.class).selectAll(BaseRoleUser.class)
                .select(BaseUser::getUserName, BaseUser::getEmpName, BaseUser::getEmpCode)
                .select(BaseDept::getDeptName)
                .leftJoin(BaseUser.class, BaseUser::getUserId, BaseRoleUser::getUserId)
                .leftJoin(BaseDept.class, BaseDept::getDeptId, BaseUser::getDeptId)
                .leftJoin(BaseOrg.class, BaseOrg::getOrgId, BaseUser::getOrgId)
                .eq(BaseRoleUser::getRoleId, roleId)
                .and(StrUtil.isNotEmpty(search), w -> w.like(BaseUser::getEmpName, search).or()
                        .like(BaseUser::getEmpCode, search)
                )
                .orderByDesc(BaseRoleUser::getRoleUserId);
        // selectJoinPage maps the joined columns onto BaseRoleUser and returns the filled page,
        // which is handed back to the caller.
        pageRequest = baseMapper.selectJoinPage(pageRequest, BaseRoleUser.class, wrapper);
        return pageRequest;
    }

    /**
     * A null userId deletes nothing; otherwise only the link for this exact role and user is
     * removed.
     */
    public void deleteRoleUserById(Long roleId, Long userId) {
        if(Objects.isNull(userId)) {
            return;
        }
        baseMapper.delete(new QueryWrapper<BaseRoleUser>().lambda().eq(BaseRoleUser::getRoleId, roleId).eq(BaseRoleUser::getUserId, userId));
    }

    /**
     * Role ids arrive as strings and are parsed with Long.valueOf, so a non-numeric entry throws
     * NumberFormatException before any query runs. User ids go back as strings, e.g. roles
     * ["3","5"] linking users 7 and 9 give ["7","9"], and a user in both roles appears once per
     * link.
     */
    public List<String> getUserIdListByRoleIdList(List<String> roleIdList) {
        LambdaQueryWrapper<BaseRoleUser> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        lambdaQueryWrapper.in(BaseRoleUser::getRoleId, roleIdList.stream().map(Long::valueOf).collect(Collectors.toList()));
        List<BaseRoleUser> baseRoleUsers = list(lambdaQueryWrapper);
        return baseRoleUsers.stream().map(BaseRoleUser::getUserId).map(String::valueOf).collect(Collectors.toList());
    }

    /**
     * Returns every link row of the user, so callers read the role ids from getRoleId of each
     * entry.
     */
    public List<BaseRoleUser> getRoleByUserId(Long userId) {
        LambdaQueryWrapper<BaseRoleUser>  lambdaQueryWrapper = new LambdaQueryWrapper<>();
        lambdaQueryWrapper.eq(BaseRoleUser::getUserId, userId);
        return baseMapper.selectList(lambdaQueryWrapper);
    }

    /**
     * Replaces the user's roles: all existing links of the user are deleted first, then one link
     * per entry of roleIds is inserted, so an empty array leaves the user with no roles. roleIds
     * must not be null, because its length is read only after the delete has run.
     */
    public void addUserRoles(Long userId, Long[] roleIds) {
        baseMapper.delete(new MPJLambdaWrapper<BaseRoleUser>().eq(BaseRoleUser::getUserId, userId));
        List<BaseRoleUser> roleUserList = IntStream.range(0, roleIds.length).mapToObj(i -> {
            BaseRoleUser roleUser = new BaseRoleUser();
            roleUser.setUserId(userId);
            roleUser.setRoleId(roleIds[i]);
            return roleUser;
        }).collect(Collectors.toList());
        this.saveOrUpdateBatch(roleUserList);
    }

    /**
     * True when at least one link exists for the role; rows are counted, not loaded.
     */
    public boolean hasUserByRoleId(Long id) {
                return baseMapper.selectCount(new LambdaQueryWrapper<BaseRoleUser>().eq(BaseRoleUser::getRoleId, id)) > 0;
    }

    /**
     * Removes every link of the role, whichever users they point to.
     */
    public void deleteRoleUserByRoleId(Long id) {
        baseMapper.delete(new LambdaQueryWrapper<BaseRoleUser>().eq(BaseRoleUser::getRoleId, id));
    }

    /**
     * Workflow lookup of role members: a null roleId returns null rather than an empty list, and
     * select(getUserId) limits the query to the user id column before the ids are collected.
     */
    @Override
    public List<Long> selectUserIdsByRoleId(Long roleId) {
        if(ObjectUtil.isNull(roleId)){
            return null;
        }
        LambdaQueryWrapper<BaseRoleUser> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        lambdaQueryWrapper.select(BaseRoleUser::getUserId);
        lambdaQueryWrapper.eq(BaseRoleUser::getRoleId,roleId);
        List<BaseRoleUser> baseRoleUsers = baseMapper.selectList(lambdaQueryWrapper);
        return baseRoleUsers.stream().map(BaseRoleUser::getUserId).collect(Collectors.toList());
    }

}
