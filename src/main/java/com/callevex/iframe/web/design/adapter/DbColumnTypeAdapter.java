/*
 * Maps a data-model column type, with a size and scale, to a database column type name; the shared
 * default method normalizes numeric size and scale first.
 */
package com.callevex.iframe.web.design.adapter;

import com.callevex.iframe.web.common.embed.dict.DataModelColumnType;

public interface DbColumnTypeAdapter {

    /**
     * 获取列在数据库中的类型
     * @return
     */
    String toDbColumnType(DataModelColumnType columnType, int precision, int scale);

    /**
     * 验证精度
     * @param size
     * @param scale
     * @return
     */
    default int[] checkAndSetPrecisionAndScale(int size, int scale) {
        if (size <= 0) {
            size = 20;
        }
        if (scale < 0) {
            scale = 0;
        }
        // Keeps size strictly above scale: size 5 with scale 5 becomes size 7, scale 5.
        if (scale >= size) {
            size = scale + 2;
        }
        return new int[]{size, scale};
    }

}
