/*
 * Holds a form design made of regions and turns it into entities that can be saved. splitRegions
 * sorts the items by region type into four lists, and the entity getters read those lists, so they
 * return null until it has run on a non-empty item list. Each entity maps component names to
 * database columns, and saveFormEntities sends the matching parts of the submitted JSON to
 * FormEntity.save. The main record id is shared state: the main primary key and any linked foreign
 * key read mainModelDataId through suppliers at save time, so it must be set first.
 */
package com.callevex.iframe.web.design.form.config.obj;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.common.utils.id.KindId;
import com.callevex.iframe.web.design.entity.DesDataModel;
import com.callevex.iframe.web.design.entity.DesDataModelColumn;
import com.callevex.iframe.web.design.service.DesDataModelService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class BizForm {
    private String mainDataModel;
    private List<FormRegion> items;
    private List<FormRegion> mainFormRegions;
    private List<FormRegion> subFormRegions;
    private List<FormRegion> subTableRegions;
    private List<FormRegion> fileListRegions;
    /**
     * Id of the main record being saved. The suppliers built in getMainFormEntity and
     * getFormEntity read it lazily, so changing it alters what later saves write.
     */
    private Long mainModelDataId;

    /**
     * Draws a fresh id from KindId, keeps it as the main record id and returns it; call it before
     * saving so that the main row and the sub rows share the id.
     */
    public Long generateMainModelDataId() {
        mainModelDataId = KindId.nextId();
        return mainModelDataId;
    }
    /**
     * 区分表单的各模块
     */
    public void splitRegions() {
        // When items is empty this returns without touching the four lists, so they keep their
        // earlier contents or stay null. Otherwise the lists are rebuilt. Each item needs a
        // non-null region type, because the switch throws on null, and types outside the four
        // cases are not collected.
        if (CollUtil.isEmpty(items)) {
            return;
        }
        mainFormRegions = new ArrayList<>();
        subFormRegions = new ArrayList<>();
        subTableRegions = new ArrayList<>();
        fileListRegions = new ArrayList<>();
        items.forEach(item -> {
            RegionType regionType = item.getRegionType();
            switch (regionType) {
                case MAIN_FORM -> mainFormRegions.add(item);
                case SUB_FORM -> subFormRegions.add(item);
                case SUB_TABLE -> subTableRegions.add(item);
                case FILE_LIST -> fileListRegions.add(item);
            }
        });
    }

    /**
     * Saves each entity in order; a null or empty list does nothing.
     */
    public void saveFormEntities(List<FormEntity> entities, JSONObject formData) {
        if (CollUtil.isNotEmpty(entities)) {
            for (FormEntity entity : entities) {
                saveFormEntity(entity, formData);
            }
        }
    }

    public void saveFormEntity(FormEntity entity, JSONObject formData) {
        // The entity name is the key into formData, and an object under that key is saved as one
        // row. If getJSONObject yields null, the key is read as an array and each element becomes
        // its own row, so two elements give two inserts. An absent key saves nothing.
        JSONObject obj = formData.getJSONObject(entity.getName());
        if (null != obj) {
            entity.save(obj);
        }else {
            JSONArray arr = formData.getJSONArray(entity.getName());
            if (null != arr) {
                for (int i = 0; i < arr.size(); i++) {
                    entity.save(arr.getJSONObject(i));
                }
            }
        }
    }



    /**
     * 获取主表实体
     */
    public FormEntity getMainFormEntity(DesDataModel dataModel) {
        // Returns null if items or the main region list is empty, and dataModel must not be null.
        // The entity takes mainDataModel as its model code and its table from the given model.
        if (CollUtil.isEmpty(items)) {
            return null;
        }
        if (CollUtil.isEmpty(mainFormRegions)) {
            return null;
        }
        FormEntity entity = new FormEntity();
        entity.setDataModelCode(mainDataModel);
        List<DesDataModelColumn> columns = dataModel.getColumns();
        Map<String, String> columnMap = new HashMap<>();
        DesDataModelColumn pkColumn = null;
        if (CollUtil.isNotEmpty(columns)) {
            // Builds a lookup from column code to database column; if several columns have isPk
            // equal to 1, the last one becomes the primary key.
            for (DesDataModelColumn column : columns) {
                columnMap.put(column.getColumnCode(), column.getDbColumn());
                if (null != column.getIsPk() && column.getIsPk() == 1) {
                    pkColumn = column;
                    entity.setPkColumn(column.getDbColumn());
                    entity.setPkColumnCode(column.getColumnCode());
                }
            }
        }
        // Flattens the data-item components from all main regions into one map keyed by component
        // name. A name with no matching column code gets a null column name, and two components
        // with the same name make toMap throw IllegalStateException.
        Map<String, FormEntityAttr> attrs = mainFormRegions.stream().map(region -> {
            List<FormRegionComponent> items = region.getItems();
            List<FormEntityAttr> list = new ArrayList<>();
            if (CollUtil.isNotEmpty(items)) {
                list.addAll(items.stream().filter(FormRegionComponent::isDataItem).map(item -> {
                    FormEntityAttr attr = new FormEntityAttr(item.getName(), columnMap.get(item.getName()));
                    return attr;
                }).collect(Collectors.toList()));
            }
            return list;
        }).<FormEntityAttr>flatMap(Collection::stream).collect(Collectors.toMap(FormEntityAttr::getName, attr -> attr));
        // The primary key attribute replaces any component with the same code and takes its value
        // from mainModelDataId at save time, not from the form data.
        if (null != pkColumn) {
            attrs.put(pkColumn.getColumnCode(), new FormEntityAttr(pkColumn.getColumnCode(), pkColumn.getDbColumn(), () -> {
                return mainModelDataId;
            }));
        }
        entity.setAttrs(attrs);
        // saveFormEntity reads the main record's JSON under this name.
        entity.setName(RegionType.MAIN_FORM.getText());
        entity.setTableName(dataModel.getDbTable());
        return entity;
    }

    /**
     * 子表单实体
     */
    public List<FormEntity> getSubFormEntity() {
        return getFormEntity(subFormRegions);
    }
    /**
     * 子表格实体
     */
    public List<FormEntity> getSubTableEntity() {
        return getFormEntity(subTableRegions);
    }

    /**
     * Returns null when there are no file-list regions; otherwise gives one FileEntity per region,
     * carrying only the region's name.
     */
    public List<FileEntity> getFileListEntity() {
        if (CollUtil.isEmpty(fileListRegions)) {
            return null;
        }
        return fileListRegions.stream().map(region -> {
            FileEntity fileEntity = new FileEntity();
            fileEntity.setName(region.getName());
            return fileEntity;
        }).collect(Collectors.toList());
    }

    /**
     * Builds one entity per region, named after the region so that saveFormEntity can find its
     * data. It returns null for an empty or null list, and each region needs a non-null attr.
     */
    private List<FormEntity> getFormEntity(List<FormRegion> regions) {
        if (CollUtil.isEmpty(regions)) {
            return null;
        }
        return regions.stream().map(region -> {
            FormRegionAttr regionAttr = region.getAttr();
            String dataModelCode = regionAttr.getDataModelCode();
            FormEntity entity = new FormEntity();
            entity.setName(region.getName());
            entity.setDataModelCode(dataModelCode);
            List<FormRegionComponent> items = region.getItems();
            // A region without components makes no data model lookup and yields an entity with no
            // attrs, which FormEntity.save skips.
            if (CollUtil.isNotEmpty(items)) {
                // 获取数据模型
                DesDataModelService dataModelService = SpringUtil.getBean(DesDataModelService.class);
                DesDataModel subModel = dataModelService.getByModelCode(entity.getDataModelCode());
                // 获取数据模型所有列名和列代码的映射关系
                Map<String, String> columnMap = new HashMap<>();
                DesDataModelColumn pkColumn = null;
                DesDataModelColumn fkColumn = null;
                // When no model is found, the table name stays null and every component's column
                // name is null.
                if (null!= subModel) {
                    entity.setTableName(subModel.getDbTable());
                    List<DesDataModelColumn> columns = subModel.getColumns();
                    if (CollUtil.isNotEmpty(columns)) {
                        for (DesDataModelColumn column : columns) {
                            columnMap.put(column.getColumnCode(), column.getDbColumn());
                            if (null != column.getIsPk() && column.getIsPk() == 1) {
                                pkColumn = column;
                                entity.setPkColumn(column.getDbColumn());
                                entity.setPkColumnCode(column.getColumnCode());
                            }
                            // A column linked to a column of the main model is taken as the
                            // foreign key to the main record; if several qualify, the last one
                            // wins.
                            if (StrUtil.isNotBlank(column.getLinkModel()) && StrUtil.isNotBlank(column.getLinkModelColumn())
                                    && column.getLinkModel().equals(mainDataModel)) {
                                fkColumn = column;
                            }
                        }
                    }
                }
                // Uses the same component-to-column mapping as the main entity, including the
                // IllegalStateException on duplicate names.
                Map<String, FormEntityAttr> map = items.stream().filter(FormRegionComponent::isDataItem).map(item -> {
                    FormEntityAttr attr = new FormEntityAttr(item.getName(), columnMap.get(item.getName()));
                    return attr;
                }).collect(Collectors.toMap(FormEntityAttr::getName, attr -> attr));
                // Unlike the main key, this supplier draws a new KindId on each call, so every row
                // of a sub-table array gets its own id.
                if (null != pkColumn) {
                    map.put(pkColumn.getColumnCode(), new FormEntityAttr(pkColumn.getColumnCode(), pkColumn.getDbColumn(), () -> {
                        return KindId.nextId();
                    }));
                }
                // Links each row to the main record through mainModelDataId, which is read when
                // the row is saved.
                if (null != fkColumn) {
                    map.put(fkColumn.getColumnCode(), new FormEntityAttr(fkColumn.getColumnCode(), fkColumn.getDbColumn(), () -> {
                        return mainModelDataId;
                    }));
                }
                entity.setAttrs(map);
            }
            return entity;
        }).collect(Collectors.toList());
    }





    public String getMainDataModel() {
        return mainDataModel;
    }

    public List<FormRegion> getItems() {
        return items;
    }

    public List<FormRegion> getMainFormRegions() {
        return mainFormRegions;
    }

    public List<FormRegion> getSubFormRegions() {
        return subFormRegions;
    }

    public List<FormRegion> getSubTableRegions() {
        return subTableRegions;
    }

    public List<FormRegion> getFileListRegions() {
        return fileListRegions;
    }

    public Long getMainModelDataId() {
        return mainModelDataId;
    }

    public void setMainDataModel(final String mainDataModel) {
        this.mainDataModel = mainDataModel;
    }

    public void setItems(final List<FormRegion> items) {
        this.items = items;
    }

    public void setMainFormRegions(final List<FormRegion> mainFormRegions) {
        this.mainFormRegions = mainFormRegions;
    }

    public void setSubFormRegions(final List<FormRegion> subFormRegions) {
        this.subFormRegions = subFormRegions;
    }

    public void setSubTableRegions(final List<FormRegion> subTableRegions) {
        this.subTableRegions = subTableRegions;
    }

    public void setFileListRegions(final List<FormRegion> fileListRegions) {
        this.fileListRegions = fileListRegions;
    }

    public void setMainModelDataId(final Long mainModelDataId) {
        this.mainModelDataId = mainModelDataId;
    }
}
