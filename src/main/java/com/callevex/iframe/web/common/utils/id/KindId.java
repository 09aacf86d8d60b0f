/*
 * Hands out globally unique Long ids from Hutool's shared snowflake generator.
 */
package com.callevex.iframe.web.common.utils.id;

import cn.hutool.core.util.IdUtil;

/**
 * 全局唯一id（雪花算法）
 */
public class KindId {

    /**
     * 下一个id
     */
    public static Long nextId() {
        return IdUtil.getSnowflakeNextId();
    }
}
