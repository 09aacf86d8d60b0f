/*
 * Embedded dictionary of the three process form kinds, designed, external and data table, with
 * each label returned by text().
 */
package com.callevex.iframe.web.workflow.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

@EmbedDict("流程表单类型")
public enum WfFormType implements IEmbedDic {
    DESIGN("设计表单"),
    URL("外部表单"),
    TABLE("数据表单");

    private final String text;

    WfFormType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return this.text;
    }
}
