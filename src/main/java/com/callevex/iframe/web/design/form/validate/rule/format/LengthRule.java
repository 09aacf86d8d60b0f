/*
 * Checks that a string's length lies in an inclusive range. A minimum below 1 means no lower
 * limit, and a maximum below 1 means no upper limit.
 */
package com.callevex.iframe.web.design.form.validate.rule.format;

import com.callevex.iframe.web.design.form.validate.ValidateResult;
import com.callevex.iframe.web.design.form.validate.rule.FormatRule;

/**
 * 长度校验
 *
 */
public class LengthRule implements FormatRule {

    private int min;
    private int max;

    /**
     * 限制字符串长度，将会自动识别大小，min小于1时视为0，max小于1时视为Integer.MAX_VALUE
     * @param min 最小长度 {0，Integer.MAX_VALUE}
     * @param max 最大长度 {0，Integer.MAX_VALUE}
     */
    public LengthRule(int min, int max) {
        // Clamping runs before the swap, so (10, 0) becomes 10 to Integer.MAX_VALUE rather than 0
        // to 10. By contrast, (8, 3) is swapped to 3 to 8.
        this.min = min;
        if(this.min < 1) {
            this.min = 0;
        }
        this.max = max;
        if(this.max < 1) {
            this.max = Integer.MAX_VALUE;
        }
        if(this.min > this.max) {
            int tmp = this.max;
            this.max = this.min;
            this.min = tmp;
        }
    }

    @Override
    public ValidateResult meetFormat(Object value) {
        // The value must be a String. The length counts UTF-16 code units, so with a maximum of 5,
        // "abcdef" fails.
        String s = (String) value;
        if(s.length() < min) {
            return ValidateResult.notPassed("长度不能小于" + min);
        }
        if(s.length() > max) {
            return ValidateResult.notPassed("长度不能大于" + max);
        }
        return ValidateResult.passed();
    }
}
