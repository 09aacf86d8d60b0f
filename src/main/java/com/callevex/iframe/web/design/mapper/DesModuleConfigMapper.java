package com.callevex.iframe.web.design.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.design.entity.DesModuleConfig;

/**
 * <p>
 * 模块配置 Mapper 接口
 * </p>
 *
 */
public interface DesModuleConfigMapper extends MPJBaseMapper<DesModuleConfig> {

}
