/*
 * Turns snowflake ids into short upper-case base-36 codes, with an optional prefix.
 */
package com.callevex.iframe.web.common.utils.id;

import java.util.Locale;

/**
 * 短编码：雪花id的36进制形式，只含大写字母和数字
 */
public class ShortId {

    /**
     * 新的短编码
     */
    public static String getId() {
        // Locale.ROOT keeps the upper-casing the same whatever the default locale is.
        return Long.toString(KindId.nextId(), Character.MAX_RADIX).toUpperCase(Locale.ROOT);
    }

    /**
     * 带前缀的新短编码
     *
     * @param prefix 前缀
     */
    public static String getId(String prefix) {
        return prefix + getId();
    }
}
