/*
 * Four design-object kinds, each creating new codes by passing its own prefix string to
 * ShortId.getId.
 */
package com.callevex.iframe.web.design.enums;

import com.callevex.iframe.web.common.utils.id.ShortId;

public enum DesCodeEnum {
    PAGE("PAGE"),
    TABLE("TABLE"),
    FORM("FORM"),
    TEMPLATE("TEMPLATE");

    private String prefix;

    DesCodeEnum(String prefix) {
        this.prefix = prefix;
    }

    public String newCode() {
        return ShortId.getId(prefix);
    }
}
