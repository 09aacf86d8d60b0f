/*
 * Embedded dictionary of handling status, to-do or done; each constant returns its display label
 * through text().
 */
package com.callevex.iframe.web.workflow.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

@EmbedDict("办理状态")
public enum WfDealStatus implements IEmbedDic {
    TODO("待办"),
    DEAL("已办");

    private final String text;

    WfDealStatus(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return this.text;
    }
}
