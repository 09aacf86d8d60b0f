package com.callevex.iframe.web.common.consts;

import cn.hutool.core.util.BooleanUtil;

/**
 * 是否：1为是，0为否
 */
public final class YesNo {

    private YesNo() {
    }

    /**
     * @param value 布尔值
     * @return true为1，false为0
     */
    public static Integer ofBoolean(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * 将"1"、"YES"、"Y"、"true"等表示"是"的文本转为1，其余为0
     *
     * @param value 文本
     * @return 1或0
     */
    public static Integer valueOf(String value) {
        // Any text not read as yes, including null, empty and "false", gives 0.
        return ofBoolean(BooleanUtil.toBoolean(value));
    }
}
