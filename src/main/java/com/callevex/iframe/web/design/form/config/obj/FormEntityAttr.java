/*
 * Maps one form field name to a database column and checks the field's value. validateAttrValue
 * applies the optional validator's rules in a fixed order, presence, then type, then format, and
 * returns the first failure. FormEntity.save calls it, and when valueSupplier is set, save stores
 * the generated value instead of the submitted one.
 */
package com.callevex.iframe.web.design.form.config.obj;

import cn.hutool.core.collection.CollUtil;

import com.callevex.iframe.web.design.form.validate.FormAttributeValidator;
import com.callevex.iframe.web.design.form.validate.ValidateResult;
import com.callevex.iframe.web.design.form.validate.rule.FormatRule;
import com.callevex.iframe.web.design.form.validate.rule.PresentRule;
import com.callevex.iframe.web.design.form.validate.rule.TypeRule;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

public class FormEntityAttr {
    private String name;
    private String columnName;
    /**
     * Set only through setValidator; both constructors leave it null, in which case every value
     * passes.
     */
    private FormAttributeValidator validator;

    /**
     * Produces the column value at save time; null means the value comes from the form data.
     */
    private Supplier<?> valueSupplier;

    public FormEntityAttr(String name, String columnName) {
        this(name, columnName, null);
    }

    public FormEntityAttr(String name, String columnName, Supplier<?> valueSupplier) {
        this.name = name;
        this.columnName = columnName;
        this.valueSupplier = valueSupplier;
    }

    /**
     * Returns the first failing ValidateResult, or a passed result when every rule passes.
     */
    public ValidateResult validateAttrValue(Object value) {
        if (null == validator) {
            return ValidateResult.passed();
        }
        // Presence rules run even for a null value, so only they can reject a missing value.
        List<PresentRule> presentRules = validator.presentRules();
        if (CollUtil.isNotEmpty(presentRules)) {
            Optional<ValidateResult> op = presentRules.stream().map(rule -> rule.isPresent(value)).filter(result -> !result.isPassed()).findFirst();
            if (op.isPresent()) {
                return op.get();
            }
        }
        // A null value that got past the presence checks passes without type or format checks; for
        // example, null with no presence rules is accepted.
        if (null == value) {
            return ValidateResult.passed();
        }
        // Type rules run before format rules, so a value of the wrong type reports the type
        // failure first.
        List<TypeRule> typeRules = validator.typeRules();
        if (CollUtil.isNotEmpty(typeRules)) {
            Optional<ValidateResult> op = typeRules.stream().map(rule -> rule.isType(value)).filter(result -> !result.isPassed()).findFirst();
            if (op.isPresent()) {
                return op.get();
            }
        }
        List<FormatRule> formatRules = validator.formatRules();
        if (CollUtil.isNotEmpty(formatRules)) {
            Optional<ValidateResult> op = formatRules.stream().map(rule -> rule.meetFormat(value)).filter(result -> !result.isPassed()).findFirst();
            if (op.isPresent()) {
                return op.get();
            }
        }
        return ValidateResult.passed();
    }
    public String getName() {
        return name;
    }

    public String getColumnName() {
        return columnName;
    }

    public FormAttributeValidator getValidator() {
        return validator;
    }

    public Supplier<?> getValueSupplier() {
        return valueSupplier;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setColumnName(final String columnName) {
        this.columnName = columnName;
    }

    public void setValidator(final FormAttributeValidator validator) {
        this.validator = validator;
    }

    public void setValueSupplier(final Supplier<?> valueSupplier) {
        this.valueSupplier = valueSupplier;
    }
}
