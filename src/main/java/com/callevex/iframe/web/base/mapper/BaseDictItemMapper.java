package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseDictItem;

/**
 * <p>
 * 数据字典项 Mapper 接口
 * </p>
 *
 */
public interface BaseDictItemMapper extends MPJBaseMapper<BaseDictItem> {

}
