package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseNotifyUser;

/**
 * <p>
 * 通知阅读用户 Mapper 接口
 * </p>
 *
 */
public interface BaseNotifyUserMapper extends MPJBaseMapper<BaseNotifyUser> {

}
