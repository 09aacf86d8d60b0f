/*
 * Returns a user's role permissions with a single query. It joins the role-permission table to the
 * role-user table on role id using MyBatis-Plus-Join.
 */
package com.callevex.iframe.web.base.service;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseRoleAuth;
import com.callevex.iframe.web.base.entity.BaseRoleUser;
import com.callevex.iframe.web.base.mapper.BaseRoleAuthMapper;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 角色权限 服务实现类
 * </p>
 */
@Service
public class BaseRoleAuthService extends MPJBaseServiceImpl<BaseRoleAuthMapper, BaseRoleAuth> {

    /**
     * 查询用户通过其角色获得的全部权限
     *
     * @param userId 用户ID
     * @return 角色权限列表，用户没有角色时为空列表
     */
    public List<BaseRoleAuth> getAuthByUserId(Long userId) {
        // Example: a user holding roles 1 and 2 gets every permission row of both roles. A
        // permission granted by both roles appears twice, since no distinct is applied.
        MPJLambdaWrapper<BaseRoleAuth> wrapper = new MPJLambdaWrapper<BaseRoleAuth>()
                .selectAll(BaseRoleAuth.class)
                .innerJoin(BaseRoleUser.class, BaseRoleUser::getRoleId, BaseRoleAuth::getRoleId)
                .eq(BaseRoleUser::getUserId, userId);
        return baseMapper.selectJoinList(BaseRoleAuth.class, wrapper);
    }
}
