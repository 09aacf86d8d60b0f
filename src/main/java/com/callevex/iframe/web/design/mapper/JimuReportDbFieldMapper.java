package com.callevex.iframe.web.design.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.design.entity.JimuReportDbField;

/**
 * <p>
 * 报表数据源字段 Mapper 接口
 * </p>
 *
 */
public interface JimuReportDbFieldMapper extends MPJBaseMapper<JimuReportDbField> {

}
