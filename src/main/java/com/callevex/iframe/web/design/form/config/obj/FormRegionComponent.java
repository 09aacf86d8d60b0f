package com.callevex.iframe.web.design.form.config.obj;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * 表单区域中的组件，数据项的名称为数据模型的列编码
 */
@Getter
@Setter
public class FormRegionComponent {

    /**
     * 标识id
     */
    private String id;

    /**
     * 对应的组件
     */
    private String component;

    /**
     * 是否为数据项
     */
    private boolean dataItem;

    /**
     * 数据项名称(列编码)
     */
    private String name;

    /**
     * 组件属性
     */
    private Map<String, Object> attr;
}
