package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseNewsAuth;

/**
 * <p>
 * 信息编辑授权人员 Mapper 接口
 * </p>
 *
 */
public interface BaseNewsAuthMapper extends MPJBaseMapper<BaseNewsAuth> {

}
