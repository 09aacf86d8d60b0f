/*
 * Holds one parsed region of a form object, with its attributes and items, and classifies it into
 * a RegionType by matching its name or component against the enum's text values.
 */
package com.callevex.iframe.web.design.form.config.obj;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * 解析表单对象的区域
 *
 */
@Getter
@Setter
public class FormRegion {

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
     * 分组名称
     */
    private String name;

    /**
     * 区域属性
     */
    private FormRegionAttr attr;

    /**
     * 该区域下的组件
     */
    private List<FormRegionComponent> items;


    /**
     * The name is tested before the component, so a region named mainForm is MAIN_FORM even if its
     * component is FormSubTable. The dataItem flag is not consulted, and anything unmatched falls
     * to NOT_DATA_REGION.
     */
    public RegionType getRegionType() {
        if(RegionType.MAIN_FORM.getText().equals(name)) {
            return RegionType.MAIN_FORM;
        }
        if(RegionType.SUB_FORM.getText().equals(component)) {
            return RegionType.SUB_FORM;
        }
        if(RegionType.SUB_TABLE.getText().equals(component)) {
            return RegionType.SUB_TABLE;
        }
        if(RegionType.FILE_LIST.getText().equals(component)) {
            return RegionType.FILE_LIST;
        }
        return RegionType.NOT_DATA_REGION;
    }
}
