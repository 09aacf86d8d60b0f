package com.callevex.iframe.web.report.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.report.entity.DesUreportXml;

/**
 * <p>
 * 报表XML模板 Mapper 接口
 * </p>
 *
 */

public interface DesUreportXmlMapper extends MPJBaseMapper<DesUreportXml> {

}
