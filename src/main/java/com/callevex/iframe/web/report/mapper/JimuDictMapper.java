package com.callevex.iframe.web.report.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.report.entity.JimuDict;

/**
 * <p>
 * 积木字典 Mapper 接口
 * </p>
 */
public interface JimuDictMapper extends MPJBaseMapper<JimuDict> {

}
