package com.callevex.iframe.web.design.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.design.entity.JimuReportDbParam;

/**
 * <p>
 * 报表数据源参数 Mapper 接口
 * </p>
 *
 */
public interface JimuReportDbParamMapper extends MPJBaseMapper<JimuReportDbParam> {

}
