/*
 * Passes only String instances, empty ones included; numbers, null and any other type fail with a
 * fixed message.
 */
package com.callevex.iframe.web.design.form.validate.rule.type;

import com.callevex.iframe.web.design.form.validate.ValidateResult;
import com.callevex.iframe.web.design.form.validate.rule.TypeRule;

public class StringRule implements TypeRule {

    @Override
    public ValidateResult isType(Object val) {
        return val instanceof String ? ValidateResult.passed() : ValidateResult.notPassed("必须是字符串");
    }
}
