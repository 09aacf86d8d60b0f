/*
 * Copy of a form region component's id, name, component and attributes, plus a column type that
 * the factory leaves for the caller to fill.
 */
package com.callevex.iframe.web.design.form.config.obj.dto;

import com.callevex.iframe.web.common.embed.dict.DataModelColumnType;
import com.callevex.iframe.web.design.form.config.obj.FormRegionComponent;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 表单数据项组件，带其列类型
 */
@Getter
@Setter
@ToString
public class FormRegionComponentDTO {

    private String id;

    private String name;

    private String component;

    private Map<String, Object> attr;

    /**
     * 数据类型，取自数据模型的列
     */
    private DataModelColumnType type;

    public static FormRegionComponentDTO of(FormRegionComponent component) {
        FormRegionComponentDTO dto = new FormRegionComponentDTO();
        dto.setId(component.getId());
        dto.setName(component.getName());
        dto.setComponent(component.getComponent());
        // The attribute map is shared, not copied, so changes made through the DTO show in the
        // source component.
        dto.setAttr(component.getAttr());
        return dto;
    }
}
