package com.callevex.iframe.web.report.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.report.entity.JimuDictItem;

/**
 * <p>
 * 字典项 Mapper 接口
 * </p>
 */
public interface JimuDictItemMapper extends MPJBaseMapper<JimuDictItem> {

}
