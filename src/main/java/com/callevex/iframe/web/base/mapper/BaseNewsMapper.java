package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseNews;

/**
 * <p>
 * 信息 Mapper 接口
 * </p>
 *
 */
public interface BaseNewsMapper extends MPJBaseMapper<BaseNews> {

}
