/*
 * Embedded dictionary of process business permissions, editable, handle and view, with each
 * constant's display label returned by text().
 */
package com.callevex.iframe.web.workflow.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

@EmbedDict("流程业务权限")
public enum WfPermission implements IEmbedDic {
    EDIT("可编辑"),
    DEAL("办理"),
    VIEW("查看");

    private final String text;

    WfPermission(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return this.text;
    }
}
