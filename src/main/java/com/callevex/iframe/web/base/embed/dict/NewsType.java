/*
 * Lists the content formats for news items as an embedded dictionary, and text() returns each
 * constant's display label.
 */
package com.callevex.iframe.web.base.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

@EmbedDict("内容格式")
public enum NewsType implements IEmbedDic {

    STANDARD("标准格式"),
    ANNEX("附件正文"),
    LINK("外部链接")
    ;

    private String text;

    NewsType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return this.text;
    }
}
