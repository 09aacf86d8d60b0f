/*
 * Three field access modes (read-only, editable, hidden), each with a Chinese label that getText
 * returns.
 */
package com.callevex.iframe.web.workflow.enums;

public enum FieldInfoValueType {

    READ("只读"),

    WRITE("可编辑"),

    HIDE("隐藏");

    private final String text;

    FieldInfoValueType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

}
