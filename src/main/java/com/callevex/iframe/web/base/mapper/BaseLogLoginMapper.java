package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseLogLogin;

/**
 * 登录日志 Mapper 接口
 *
 */
public interface BaseLogLoginMapper extends MPJBaseMapper<BaseLogLogin> {

}
