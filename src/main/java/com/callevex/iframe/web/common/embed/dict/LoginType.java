/*
 * Holds the two login log types, login and logout, published with their texts as a built-in
 * dictionary.
 */
package com.callevex.iframe.web.common.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

/**
 * 登录日志的类型
 */
@EmbedDict("登录类型")
public enum LoginType implements IEmbedDic {
    LOGIN("登录"),
    LOGOUT("退出");

    /**
     * The display text that text() returns.
     */
    private final String text;

    LoginType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }
}
