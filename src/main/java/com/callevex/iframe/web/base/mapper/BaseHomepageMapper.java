package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseHomepage;

/**
 * <p>
 * 首页门户 Mapper 接口
 * </p>
 *
 */
public interface BaseHomepageMapper extends MPJBaseMapper<BaseHomepage> {

}
