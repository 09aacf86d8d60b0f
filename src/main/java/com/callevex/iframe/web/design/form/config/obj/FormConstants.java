/*
 * Holds one shared constant, the key string for the main form.
 */
package com.callevex.iframe.web.design.form.config.obj;

public interface FormConstants {
    /**
     * 主表单
     */
    String MAIN_FORM = "mainForm";
}
