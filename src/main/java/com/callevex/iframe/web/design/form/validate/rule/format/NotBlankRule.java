/*
 * Fails a string that is blank, meaning empty or only whitespace, as judged by Hutool's
 * StrUtil.isNotBlank. Any other string passes.
 */
package com.callevex.iframe.web.design.form.validate.rule.format;

import cn.hutool.core.util.StrUtil;

import com.callevex.iframe.web.design.form.validate.ValidateResult;
import com.callevex.iframe.web.design.form.validate.rule.FormatRule;

/**
 * 非空字符串校验，默认不为空字符串
 *
 */
public class NotBlankRule implements FormatRule {

    @Override
    public ValidateResult meetFormat(Object value) {
        // The value must be a String, because any other type throws ClassCastException here.
        String s = (String) value;
        return StrUtil.isNotBlank(s) ? ValidateResult.passed() : ValidateResult.notPassed("不能为空字符串");
    }
}
