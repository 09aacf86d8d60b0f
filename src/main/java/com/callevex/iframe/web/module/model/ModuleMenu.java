/*
 * Plain data holder for one scanned menu entry, linked to its parent through pCode.
 */
package com.callevex.iframe.web.module.model;

import lombok.Data;

/**
 * 扫描得到的内置菜单
 */
@Data
public class ModuleMenu {

    private String code;

    /**
     * 父菜单编码
     */
    private String pCode;

    private String name;

    private String path;

    private String icon;

    private Integer order;
}
