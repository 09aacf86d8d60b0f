package com.callevex.iframe.web.design.form.validate;

import com.callevex.iframe.web.design.form.validate.rule.FormatRule;
import com.callevex.iframe.web.design.form.validate.rule.PresentRule;
import com.callevex.iframe.web.design.form.validate.rule.TypeRule;

import java.util.List;

/**
 * 表单校验的“原子”规则
 * 表单对象中的item大体为key - value的形式，并且value会因component的不同而不同，比如几类输入框基本都是单纯的字符串形式，
 * 但下拉框、单选多选等相关内容，会附赠一些其他的值，这些相关内容在表单对象的attr中指定。这就造成了同一个key在某些情况下会对应多种值类型
 *
 */
public interface FormAttributeValidator {

    /**
     * 存在性规则
     * @return -
     */
    List<PresentRule> presentRules();

    /**
     * 类型校验规则
     * @return -
     */
    List<TypeRule> typeRules();

    /**
     * 格式合规校验规则
     * @return -
     */
    List<FormatRule> formatRules();
}
