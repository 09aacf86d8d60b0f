/*
 * Checks a string value with Hutool's mobile number validator and returns either a pass or a
 * failure asking for a mobile number format.
 */
package com.callevex.iframe.web.design.form.validate.rule.format;

import cn.hutool.core.lang.Validator;

import com.callevex.iframe.web.design.form.validate.ValidateResult;
import com.callevex.iframe.web.design.form.validate.rule.FormatRule;

/**
 * 手机格式校验
 *
 */
public class MobilePhoneRule implements FormatRule {

    @Override
    public ValidateResult meetFormat(Object value) {
        // The value must be a String, because any other type throws ClassCastException here.
        String s = (String) value;
        return Validator.isMobile(s) ? ValidateResult.passed() : ValidateResult.notPassed("必须是手机号格式");
    }
}
