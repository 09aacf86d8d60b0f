/*
 * Serial-number rule options exposed as an embedded dictionary; each constant carries only the
 * display text returned by text().
 */
package com.callevex.iframe.web.design.enums;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

@EmbedDict("流水规则")
public enum SNRule implements IEmbedDic {
    TIME("基于时间"),
    PREFIX_TIME("基于时间和前缀");

    private final String text;

    SNRule(String text) {
        this.text = text;
    }


    public String text() {
        return this.text;
    }
}
