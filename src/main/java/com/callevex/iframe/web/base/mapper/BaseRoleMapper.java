package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseRole;

/**
 * <p>
 * 平台角色 Mapper 接口
 * </p>
 *
 */
public interface BaseRoleMapper extends MPJBaseMapper<BaseRole> {

}
