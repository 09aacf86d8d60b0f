/*
 * Defines a single data model type, TABLE, published with its display text as a built-in
 * dictionary.
 */
package com.callevex.iframe.web.common.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

/**
 * 数据模型类型
 */
@EmbedDict("数据模型类型")
public enum DataModelType implements IEmbedDic {
    TABLE("数据表");

    /**
     * The display text that text() returns.
     */
    private final String text;

    DataModelType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }
}
