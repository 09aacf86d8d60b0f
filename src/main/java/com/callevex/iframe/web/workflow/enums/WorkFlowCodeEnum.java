/*
 * Makes workflow codes: each constant keeps a prefix, and newCode hands it to ShortId.getId for a
 * fresh code.
 */
package com.callevex.iframe.web.workflow.enums;

import com.callevex.iframe.web.common.utils.id.ShortId;

public enum WorkFlowCodeEnum {

    // 流程
    WF("FLOW");

    private String prefix;

    WorkFlowCodeEnum(String prefix) {
        this.prefix = prefix;
    }

    public String newCode() {
        return ShortId.getId(this.prefix);
    }

}
