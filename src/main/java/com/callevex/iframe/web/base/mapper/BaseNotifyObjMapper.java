package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseNotifyObj;

/**
 * <p>
 * 通知新闻/公告实际通知对象 Mapper 接口
 * </p>
 *
 */
public interface BaseNotifyObjMapper extends MPJBaseMapper<BaseNotifyObj> {

}
