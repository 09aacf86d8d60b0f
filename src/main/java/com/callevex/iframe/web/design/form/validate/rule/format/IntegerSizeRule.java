/*
 * Checks that a long value lies inside an inclusive range. The bounds are ordered at construction,
 * so either argument order works.
 */
package com.callevex.iframe.web.design.form.validate.rule.format;

import com.callevex.iframe.web.design.form.validate.ValidateResult;
import com.callevex.iframe.web.design.form.validate.rule.FormatRule;

/**
 * 整数范围校验
 *
 */
public class IntegerSizeRule implements FormatRule {

    private final long min;
    private final long max;

    /**
     * @param min 不考虑min与max的大小
     * @param max -
     */
    public IntegerSizeRule(long min, long max) {
        // Swapping lets new IntegerSizeRule(100, 0) behave exactly like new IntegerSizeRule(0,
        // 100).
        if(min > max) {
            long tmp = max;
            max = min;
            min = tmp;
        }
        this.min = min;
        this.max = max;
    }

    @Override
    public ValidateResult meetFormat(Object value) {
        // The cast needs a boxed Long, so an Integer value throws ClassCastException. With bounds
        // 0 and 100, the value 101 fails with the message for the upper bound of 100.
        long i = (long) value;
        if(i < min) {
            return ValidateResult.notPassed("不能小于" + min);
        }
        if(i > max) {
            return ValidateResult.notPassed("不能大于" + max);
        }
        return ValidateResult.passed();
    }
}
