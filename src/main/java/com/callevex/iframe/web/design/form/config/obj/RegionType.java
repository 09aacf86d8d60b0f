/*
 * Lists the region kinds a form can hold, each paired with the text that FormRegion.getRegionType
 * compares against a region's name or component.
 */
package com.callevex.iframe.web.design.form.config.obj;

import lombok.Getter;

/**
 * @see FormRegion#getRegionType()
 *
 */
@Getter
public enum RegionType {
    /**
     * 主表域
     */
    MAIN_FORM("mainForm"),

    /**
     * 子表单
     */
    SUB_FORM("FormSubContent"),

    /**
     * 子表域
     */
    SUB_TABLE("FormSubTable"),

    /**
     * 附件域
     */
    FILE_LIST("FormFileList"),

    /**
     * 非数据域
     */
    NOT_DATA_REGION("");


    private final String text;

    RegionType(String text) {
        this.text = text;
    }
}
