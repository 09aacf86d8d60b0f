/*
 * Checks that a double value lies inside an inclusive range. The bounds are ordered at
 * construction, so either argument order works.
 */
package com.callevex.iframe.web.design.form.validate.rule.format;

import com.callevex.iframe.web.design.form.validate.ValidateResult;
import com.callevex.iframe.web.design.form.validate.rule.FormatRule;

/**
 * 浮点数范围校验
 *
 */
public class FloatSizeRule implements FormatRule {

    private final double min;
    private final double max;

    /**
     * @param min 不考虑min与max的大小
     * @param max -
     */
    public FloatSizeRule(double min, double max) {
        // Swapping lets new FloatSizeRule(10, 1) behave exactly like new FloatSizeRule(1, 10).
        if(min > max) {
            double tmp = max;
            max = min;
            min = tmp;
        }
        this.min = min;
        this.max = max;
    }

    @Override
    public ValidateResult meetFormat(Object value) {
        // The cast needs a boxed Double, so an Integer or Long value throws ClassCastException.
        // With bounds 1 and 10, the value 0.5 fails with the lower-bound message showing 1.0.
        double i = (double) value;
        if(i < min) {
            return ValidateResult.notPassed("不能小于" + min);
        }
        if(i > max) {
            return ValidateResult.notPassed("不能大于" + max);
        }
        return ValidateResult.passed();
    }
}
