/*
 * Defines the column types a data model can use, published as a built-in dictionary through
 * EmbedDict. Each constant carries the display text that IEmbedDic reads.
 */
package com.callevex.iframe.web.common.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

/**
 * 数据模型列类型，外键与字典两类按显示文本识别
 */
@EmbedDict("数据模型列类型")
public enum DataModelColumnType implements IEmbedDic {
    ID("主键"),
    BIGINT("整数"),
    VARCHAR("字符串"),
    DOUBLE("小数"),
    DATE("日期"),
    DATETIME("日期时间"),
    TEXT("长文本"),
    LOGIC_DELETE("逻辑删除"),
    FOREIGN_KEY("外键"),
    DICT("字典");

    /**
     * The text that text() returns as the dictionary item label.
     */
    private final String text;

    DataModelColumnType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }
}
