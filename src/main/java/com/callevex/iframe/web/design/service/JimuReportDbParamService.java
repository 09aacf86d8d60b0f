/*
 * Generic data access for report data-source parameter rows, used when parameter rows are copied
 * in batches between reports.
 */
package com.callevex.iframe.web.design.service;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.design.entity.JimuReportDbParam;
import com.callevex.iframe.web.design.mapper.JimuReportDbParamMapper;

import org.springframework.stereotype.Service;

@Service
public class JimuReportDbParamService extends MPJBaseServiceImpl<JimuReportDbParamMapper, JimuReportDbParam> {
}
