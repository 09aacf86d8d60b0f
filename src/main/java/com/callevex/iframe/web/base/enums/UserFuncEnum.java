/*
 * Holds SQL function templates for the join wrapper; in the one shown, %s becomes the column and
 * STRING_AGG joins its values with ', '.
 */
package com.callevex.iframe.web.base.enums;

import com.github.yulichang.wrapper.enums.BaseFuncEnum;

public enum UserFuncEnum implements BaseFuncEnum {
    /**
     * 聚合用户岗位
     */
    STRING_AGG_POSITION("STRING_AGG(%s, ', ')"),
    ;
    private final String sql;

    UserFuncEnum(String sql) {
        this.sql = sql;
    }

    @Override
    public String getSql() {
        return this.sql;
    }
}
