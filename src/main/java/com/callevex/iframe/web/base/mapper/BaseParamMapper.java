package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseParam;

/**
 * <p>
 * 系统参数 Mapper 接口
 * </p>
 *
 */
public interface BaseParamMapper extends MPJBaseMapper<BaseParam> {

}
