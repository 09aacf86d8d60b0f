package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseHomepageRole;

/**
 * <p>
 * 门户与角色关联 Mapper 接口
 * </p>
 *
 */
public interface BaseHomepageRoleMapper extends MPJBaseMapper<BaseHomepageRole> {

}
