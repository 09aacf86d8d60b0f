/*
 * Holds the operation types that the OptLog annotation's type() takes, published with their texts
 * as a built-in dictionary.
 */
package com.callevex.iframe.web.common.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

/**
 * 操作日志的操作类型
 */
@EmbedDict("操作类型")
public enum OptType implements IEmbedDic {
    SELECT("查询"),
    SAVE("保存"),
    UPDATE("修改"),
    DELETE("删除"),
    EXPORT("导出"),
    IMPORT("导入"),
    DOWNLOAD("下载"),
    SYNC("同步"),
    RESET_PASSWORD("重置密码"),
    OTHER("其他");

    /**
     * The display text that text() returns for each operation type.
     */
    private final String text;

    OptType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }
}
