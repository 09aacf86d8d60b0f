package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseOrg;

/**
 * <p>
 * 单位 Mapper 接口
 * </p>
 *
 */
public interface BaseOrgMapper extends MPJBaseMapper<BaseOrg> {

}
