package com.callevex.iframe.web.report.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.report.entity.DesReport;

/**
 * <p>
 * 报表配置 Mapper 接口
 * </p>
 */
public interface DesReportMapper extends MPJBaseMapper<DesReport> {

}
