package com.callevex.iframe.web.design.form.validate.rule;

import com.callevex.iframe.web.design.form.validate.ValidateResult;

/**
 * 规则：
 * 存在性，用来判断表单对象中的key是否存在
 *
 */
public interface PresentRule {

    /**
     * 判断给定的key是否存在
     * @param key 对应的key值
     * @return 是否存在
     */
    ValidateResult isPresent(Object key);
}
