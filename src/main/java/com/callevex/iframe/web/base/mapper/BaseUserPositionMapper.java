package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseUserPosition;

/**
 * <p>
 * 用户岗位关联 Mapper 接口
 * </p>
 *
 */
public interface BaseUserPositionMapper extends MPJBaseMapper<BaseUserPosition> {

}
