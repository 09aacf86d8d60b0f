/*
 * Pairs a pass flag with a message. passed() always sets the same fixed success text, while
 * notPassed carries the failing rule's own message back to the caller.
 */
package com.callevex.iframe.web.design.form.validate;

import lombok.Getter;
import lombok.Setter;

/**
 * 结果
 *
 */
@Setter
@Getter
public class ValidateResult {

    private boolean passed;

    private String msg;

    public static ValidateResult passed() {
        ValidateResult r = new ValidateResult();
        r.setPassed(true);
        r.setMsg("校验通过");
        return r;
    }

    public static ValidateResult notPassed(String msg) {
        ValidateResult r = new ValidateResult();
        r.setPassed(false);
        r.setMsg(msg);
        return r;
    }
}
