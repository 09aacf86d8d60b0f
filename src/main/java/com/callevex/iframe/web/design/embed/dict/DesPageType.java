/*
 * Lists the two page model types, page and modal dialog, each carrying the display text that
 * text() returns.
 */
package com.callevex.iframe.web.design.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

@EmbedDict("页面模型类型")
public enum DesPageType implements IEmbedDic {
    PAGE("页面"),
    MODAL("对话框");
    private String text;

    DesPageType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }
}
