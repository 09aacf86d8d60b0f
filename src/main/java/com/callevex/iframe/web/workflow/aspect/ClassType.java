/*
 * Kinds of source class that ClassDynamicFieldAdder tells apart when deciding how to add fields.
 */
package com.callevex.iframe.web.workflow.aspect;

public enum ClassType {

    MAP,

    CLASS,

    FINAL_CLASS,

    NONE

}
