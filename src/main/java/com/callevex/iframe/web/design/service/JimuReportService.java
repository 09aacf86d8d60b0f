/*
 * Generic data access for report rows, whose id and name are joined on when data sources are
 * listed.
 */
package com.callevex.iframe.web.design.service;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.design.entity.JimuReport;
import com.callevex.iframe.web.design.mapper.JimuReportMapper;

import org.springframework.stereotype.Service;

@Service
public class JimuReportService extends MPJBaseServiceImpl<JimuReportMapper, JimuReport> {

}
