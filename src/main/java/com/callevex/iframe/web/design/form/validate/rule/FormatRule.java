package com.callevex.iframe.web.design.form.validate.rule;

import com.callevex.iframe.web.design.form.validate.ValidateResult;

/**
 * 规则：
 * 格式合规，主要用于计算json里的一些字段的合规性校验，比如长度、整数浮点数的范围、相关格式等
 * 原则上这里的工作主要用于填充json里的value值是否合规
 *
 */
public interface FormatRule {

    /**
     * 判断给定值是否符号该规则下的格式
     * @param value 对应的值
     * @return 是否复合
     */
    ValidateResult meetFormat(Object value);
}
