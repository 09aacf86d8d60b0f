package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseNewsBrowse;

/**
 * <p>
 * 信息浏览记录 Mapper 接口
 * </p>
 *
 */
public interface BaseNewsBrowseMapper extends MPJBaseMapper<BaseNewsBrowse> {

}
