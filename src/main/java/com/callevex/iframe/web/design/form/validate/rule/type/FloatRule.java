/*
 * Accepts any Number, or any String that Double.parseDouble can read, as a float; every other type
 * fails with the same message, null included.
 */
package com.callevex.iframe.web.design.form.validate.rule.type;

import com.callevex.iframe.web.design.form.validate.ValidateResult;
import com.callevex.iframe.web.design.form.validate.rule.TypeRule;

public class FloatRule implements TypeRule {

    @Override
    public ValidateResult isType(Object val) {
        // Any number passes directly: JSON gives a whole number as Integer or Long.
        boolean is = val instanceof Number;
        if (is) {
            return ValidateResult.passed();
        }
        if (val instanceof String) {
            try {
                // Only parse success matters and the parsed value is dropped, so strings such as
                // "NaN", "Infinity" or "1e3" also pass.
                Double.parseDouble((String) val);
                return ValidateResult.passed();
            } catch (Exception e) {
                return ValidateResult.notPassed("必须是浮点数");
            }
        }
        return ValidateResult.notPassed("必须是浮点数");
    }
}
