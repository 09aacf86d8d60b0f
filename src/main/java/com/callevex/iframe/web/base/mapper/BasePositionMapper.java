package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BasePosition;

/**
 * <p>
 * 平台岗位 Mapper 接口
 * </p>
 *
 */
public interface BasePositionMapper extends MPJBaseMapper<BasePosition> {

}
