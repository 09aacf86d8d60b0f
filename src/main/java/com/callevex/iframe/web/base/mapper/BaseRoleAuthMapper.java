package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseRoleAuth;

/**
 * <p>
 * 角色与权限关联 Mapper 接口
 * </p>
 *
 */
public interface BaseRoleAuthMapper extends MPJBaseMapper<BaseRoleAuth> {

}
