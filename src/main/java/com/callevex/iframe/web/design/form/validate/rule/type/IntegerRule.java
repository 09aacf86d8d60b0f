/*
 * Accepts Integer or Long values, or Strings that Long.parseLong reads; other numbers such as
 * Short or Double, and null, fail.
 */
package com.callevex.iframe.web.design.form.validate.rule.type;

import com.callevex.iframe.web.design.form.validate.ValidateResult;
import com.callevex.iframe.web.design.form.validate.rule.TypeRule;

public class IntegerRule implements TypeRule {

    @Override
    public ValidateResult isType(Object val) {
        boolean is = val instanceof Integer || val instanceof Long;
        if (is) {
            return ValidateResult.passed();
        }
        if (val instanceof String) {
            try {
                // Strings outside the long range, like "9223372036854775808", or with a decimal
                // point, like "1.0", throw here and so fail.
                Long.parseLong((String) val);
                return ValidateResult.passed();
            } catch (Exception e) {
                return ValidateResult.notPassed("必须是整数");
            }
        }
        return ValidateResult.notPassed("必须是整数");
    }
}
