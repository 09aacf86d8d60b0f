package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseNotify;

/**
 * <p>
 * 通知 Mapper 接口
 * </p>
 *
 */
public interface BaseNotifyMapper extends MPJBaseMapper<BaseNotify> {

}
