package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseLogOpt;

/**
 * 操作日志 Mapper 接口
 *
 */
public interface BaseLogOptMapper extends MPJBaseMapper<BaseLogOpt> {
}
