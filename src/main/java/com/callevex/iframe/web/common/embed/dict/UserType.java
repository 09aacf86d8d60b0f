/*
 * Holds the two user types, employee and other, published with their texts as a built-in
 * dictionary.
 */
package com.callevex.iframe.web.common.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

/**
 * 用户类型：员工须启用，其他用户还须在有效期内
 */
@EmbedDict("用户类型")
public enum UserType implements IEmbedDic {
    EMP("员工"),
    OTH("其他");

    /**
     * The display text that text() returns.
     */
    private final String text;

    UserType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }
}
