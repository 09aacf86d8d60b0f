package com.callevex.iframe.web.design.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.design.entity.JimuReport;

/**
 * <p>
 * 积木报表 Mapper 接口
 * </p>
 *
 */
public interface JimuReportMapper extends MPJBaseMapper<JimuReport> {

}
