/*
 * Carries a region's linked model code and data model code as plain strings.
 */
package com.callevex.iframe.web.design.form.config.obj;

import lombok.Getter;
import lombok.Setter;

/**
 * 区域属性，主要为对应model编码或者是子表的相关属性
 *
 */
@Getter
@Setter
public class FormRegionAttr {
    private String linkModelCode;
    private String dataModelCode;
}
