/*
 * Passes any non-null value and fails null with a fixed message, so an empty string or zero still
 * counts as present.
 */
package com.callevex.iframe.web.design.form.validate.rule.present;

import com.callevex.iframe.web.design.form.validate.ValidateResult;
import com.callevex.iframe.web.design.form.validate.rule.PresentRule;

public class NotNullRule implements PresentRule {
    @Override
    public ValidateResult isPresent(Object val) {
        return null != val ? ValidateResult.passed() : ValidateResult.notPassed("不能为null");
    }
}
