package com.callevex.iframe.web.design.form.validate.rule;

import com.callevex.iframe.web.design.form.validate.ValidateResult;

/**
 * 规则 类型，判断给定值的类型是否正确，原则上如果type符合，则不用再次判断format了
 *
 */
public interface TypeRule {

    /**
     * 判断给定值是否满足为该规则下的类型
     * @param value 对应的值
     * @return 是否复合
     */
    ValidateResult isType(Object value);
}
