/*
 * Builds a reduced view of a FormRegion for data handling. The region's id, name and component are
 * copied, non-data components are dropped, and each kept component gets its type from a data model
 * column looked up by the component's name.
 */
package com.callevex.iframe.web.design.form.config.obj.dto;

import cn.hutool.core.collection.CollUtil;

import com.callevex.iframe.web.design.entity.DesDataModelColumn;
import com.callevex.iframe.web.design.form.config.obj.FormRegion;
import com.callevex.iframe.web.design.form.config.obj.FormRegionComponent;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 修饰后的表单区域信息，为数据组件
 *
 */
@Getter
@Setter
@ToString
public class FormRegionDTO {

    /**
     * 标识id
     */
    private String id;

    /**
     * 分组名称
     */
    private String name;

    /**
     * 对应的组件
     */
    private String component;

    /**
     * 数据项组件
     */
    private List<FormRegionComponentDTO> items;

    /**
     * Map keys are matched against FormRegionComponentDTO names, so they must use the same
     * identifiers as the component names. A component with no matching key keeps whatever type
     * FormRegionComponentDTO.of gave it.
     */
    public static FormRegionDTO of(FormRegion formRegion, Map<String, DesDataModelColumn> columnIdMap) {
        FormRegionDTO regionDTO = new FormRegionDTO();
        regionDTO.setId(formRegion.getId());
        regionDTO.setName(formRegion.getName());
        regionDTO.setComponent(formRegion.getComponent());
        // 组件
        List<FormRegionComponent> components = formRegion.getItems();
        // When the region has null or empty items, the DTO's items stay null rather than becoming
        // an empty list. The column map is read only inside this branch.
        if(CollUtil.isNotEmpty(components)) {
            // 过滤非数据项
            regionDTO.setItems(components.stream().filter(FormRegionComponent::isDataItem).map(c -> {
                FormRegionComponentDTO componentDTO = FormRegionComponentDTO.of(c);
                // 标注数据类型
                if(columnIdMap.containsKey(componentDTO.getName())) {
                    DesDataModelColumn column = columnIdMap.get(componentDTO.getName());
                    componentDTO.setType(column.getColumnType());
                }
                return componentDTO;
            }).collect(Collectors.toList()));
        }
        return regionDTO;
    }
}
