package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseDict;

/**
 * <p>
 * 数据字典 Mapper 接口
 * </p>
 *
 */
public interface BaseDictMapper extends MPJBaseMapper<BaseDict> {

}
