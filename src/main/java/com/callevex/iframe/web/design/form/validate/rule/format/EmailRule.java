/*
 * Checks a string value with Hutool's email validator and returns either a pass or a failure
 * asking for email format.
 */
package com.callevex.iframe.web.design.form.validate.rule.format;

import cn.hutool.core.lang.Validator;

import com.callevex.iframe.web.design.form.validate.ValidateResult;
import com.callevex.iframe.web.design.form.validate.rule.FormatRule;

/**
 * 邮箱格式校验
 *
 */
public class EmailRule implements FormatRule {

    @Override
    public ValidateResult meetFormat(Object value) {
        // The value must be a String, because any other type throws ClassCastException here.
        String s = (String) value;
        return Validator.isEmail(s) ? ValidateResult.passed() : ValidateResult.notPassed("必须满足邮箱格式");
    }
}
