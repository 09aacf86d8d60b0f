/*
 * Holds the user statuses, of which only NORMAL is defined, published as a built-in dictionary.
 */
package com.callevex.iframe.web.common.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

/**
 * 用户状态
 */
@EmbedDict("用户状态")
public enum UserStatus implements IEmbedDic {
    NORMAL("正常");

    /**
     * The display text that text() returns.
     */
    private final String text;

    UserStatus(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }
}
