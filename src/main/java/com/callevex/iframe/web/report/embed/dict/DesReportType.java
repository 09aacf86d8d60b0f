/*
 * Defines the report types as an embedded dictionary labelled 报表类型. Each constant pairs a display
 * text, returned by text() for IEmbedDic, with a report type code returned by getJmReportType.
 */
package com.callevex.iframe.web.report.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

/**
 * 报表类型 字典
 */
@EmbedDict("报表类型")
public enum DesReportType implements IEmbedDic {
    /**
     * The second argument is the type code, so DATA maps to datainfo and CHART to chartinfo.
     */
    DATA("数据报表","datainfo"),
    CHART("图形报表","chartinfo"),
    PRINT("打印模版","printinfo");
    private String text;

    private String jmReportType;

    DesReportType(String text, String jmReportType) {
        this.text = text;
        this.jmReportType = jmReportType;
    }

    @Override
    public String text() {
        return text;
    }

    public String getJmReportType() {
        return jmReportType;
    }
}
