package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseRoleUser;

/**
 * <p>
 * 角色与用户关联 Mapper 接口
 * </p>
 *
 */
public interface BaseRoleUserMapper extends MPJBaseMapper<BaseRoleUser> {

}
