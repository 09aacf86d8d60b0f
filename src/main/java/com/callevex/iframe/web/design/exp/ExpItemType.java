/*
 * Token kinds that the expression parser emits, each with a display label returned by getText.
 */
package com.callevex.iframe.web.design.exp;

public enum ExpItemType {
    QUALIFIER("限定符"),
    IDX("指标项"),
    OPERATOR("操作符"),
    OPERAND("操作数");

    private final String text;

    ExpItemType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
