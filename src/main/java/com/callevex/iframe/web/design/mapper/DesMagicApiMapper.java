package com.callevex.iframe.web.design.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.design.entity.DesMagicApi;

/**
 * <p>
 * 接口脚本存储 Mapper 接口
 * </p>
 *
 */
public interface DesMagicApiMapper extends MPJBaseMapper<DesMagicApi> {

}
