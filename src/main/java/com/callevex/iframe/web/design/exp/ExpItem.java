/*
 * One token made by SimpleExpressionParser: its kind and the raw text it covers, with the brackets
 * kept for index items. Both fields can be changed after construction, and toString shows the
 * kind's label next to the value.
 */
package com.callevex.iframe.web.design.exp;

public class ExpItem {
    private String value;
    private ExpItemType type;

    public ExpItem(ExpItemType type, String value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return "type: " + type.getText() + ", value: " + value;
    }

    public String getValue() {
        return value;
    }

    public ExpItemType getType() {
        return type;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public void setType(final ExpItemType type) {
        this.type = type;
    }
}
