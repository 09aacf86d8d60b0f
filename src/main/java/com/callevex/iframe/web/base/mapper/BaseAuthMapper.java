package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseAuth;

/**
 * <p>
 * 系统资源权限 Mapper 接口
 * </p>
 *
 */
public interface BaseAuthMapper extends MPJBaseMapper<BaseAuth> {

}
