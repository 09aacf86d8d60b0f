package com.callevex.iframe.web.report.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.report.entity.DesReportGroup;

/**
 * <p>
 * 报表分组 Mapper 接口
 * </p>
 */
public interface DesReportGroupMapper extends MPJBaseMapper<DesReportGroup> {

}
