/*
 * Built-in dictionary of serial-number time formats, each pairing a display text with a date
 * pattern.
 */
package com.callevex.iframe.web.design.enums;

import cn.hutool.core.date.DateUtil;
import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

import java.util.Date;

@EmbedDict("流水时间格式")
public enum SNTimeFormat implements IEmbedDic {
    NONE("无", ""),
    YEAR("年", "yyyy"),
    MONTH("年月", "yyyyMM"),
    DAY("年月日", "yyyyMMdd");

    private final String text;

    private final String pattern;

    SNTimeFormat(String text, String pattern) {
        this.text = text;
        this.pattern = pattern;
    }

    public String text() {
        return this.text;
    }

    /**
     * 当前时间按本格式格式化后的流水周期，无格式时为空串
     */
    public String getCurPeriodTimeFormat() {
        // NONE has an empty pattern and yields an empty string. Other values format the current
        // time, e.g. YEAR gives four digits.
        return pattern.isEmpty() ? "" : DateUtil.format(new Date(), pattern);
    }
}
