/*
 * Handles a form's data using its configJson. Each public method parses that JSON into a fresh
 * BizForm and resolves data models through DesDataModelService. It then reads rows with
 * JdbcTemplate, validates against rules built from column definitions, or hands each entity to
 * BizForm for saving. The entity list from entities() is shared by validation and saving. It is
 * ordered main form, sub-forms, sub-tables, and building it attaches the validators that
 * validateForm then runs. Optional FormExecutionListener hooks wrap validation and saving, and
 * getFormItems exposes data regions with their column metadata.
 */
package com.callevex.iframe.web.design.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.config.trans.EasyTransDicCacheService;
import com.callevex.iframe.web.design.entity.DesDataModel;
import com.callevex.iframe.web.design.entity.DesDataModelColumn;
import com.callevex.iframe.web.design.entity.DesFormModel;
import com.callevex.iframe.web.design.form.config.obj.BizForm;
import com.callevex.iframe.web.design.form.config.obj.FormConstants;
import com.callevex.iframe.web.design.form.config.obj.FormEntity;
import com.callevex.iframe.web.design.form.config.obj.FormEntityAttr;
import com.callevex.iframe.web.design.form.config.obj.FormRegion;
import com.callevex.iframe.web.design.form.config.obj.FormRegionComponent;
import com.callevex.iframe.web.design.form.config.obj.RegionType;
import com.callevex.iframe.web.design.form.config.obj.dto.FormRegionDTO;
import com.callevex.iframe.web.design.form.validate.FormAttributeValidator;
import com.callevex.iframe.web.design.form.validate.ValidateResult;
import com.callevex.iframe.web.design.form.validate.rule.FormatRule;
import com.callevex.iframe.web.design.form.validate.rule.PresentRule;
import com.callevex.iframe.web.design.form.validate.rule.TypeRule;
import com.callevex.iframe.web.design.form.validate.rule.format.LengthRule;
import com.callevex.iframe.web.design.form.validate.rule.present.NotNullRule;
import com.callevex.iframe.web.design.form.validate.rule.type.FloatRule;
import com.callevex.iframe.web.design.form.validate.rule.type.IntegerRule;
import com.callevex.iframe.web.design.form.validate.rule.type.StringRule;
import com.callevex.iframe.web.design.interfaces.FormExecutionListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 表单引擎：按表单配置(configJson -> BizForm)校验、保存和查询主表、子表单、子表格的数据
 */
@Service
public class DesFormService {

    @Autowired
    private DesDataModelService dataModelService;

    @Autowired
    private EasyTransDicCacheService transDicCacheService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * 查询主表记录及其子表单、子表格记录，键与保存时提交的数据相同
     */
    public JSONObject queryForm(DesFormModel formModel, Long id) {
        BizForm bizForm = parse(formModel);
        DesDataModel mainModel = dataModelService.getById(formModel.getModelId());
        // The main record is looked up by primary key, and the same id is later matched against
        // each sub model's foreign key.
        DesDataModelColumn pk = mainModel.getPkColumn();
        if (pk == null) {
            throw new BizException("数据模型[" + mainModel.getModelCode() + "]没有主键");
        }
        JSONObject result = new JSONObject();
        // Only the first matching row is used; no row puts null under the main form key.
        List<JSONObject> main = select(mainModel, pk.getDbColumn(), id);
        result.put(FormConstants.MAIN_FORM, main.isEmpty() ? null : main.get(0));
        // A sub-form holds a single object, the first linked row or null, while sub-tables below
        // keep every linked row as a list.
        for (FormEntity entity : CollUtil.emptyIfNull(bizForm.getSubFormEntity())) {
            List<JSONObject> rows = selectSub(entity, mainModel, id);
            result.put(entity.getName(), rows.isEmpty() ? null : rows.get(0));
        }
        for (FormEntity entity : CollUtil.emptyIfNull(bizForm.getSubTableEntity())) {
            result.put(entity.getName(), selectSub(entity, mainModel, id));
        }
        return result;
    }

    /**
     * 按数据模型列的类型、长度和非空校验提交的数据，返回第一个不通过的原因
     */
    public JsonResult<?> validateForm(DesFormModel formModel, JSONObject formData) {
        FormExecutionListener listener = formModel.getFormExecutionListener();
        if (listener != null) {
            // beforeValidate runs first; a failed onFormValidate result is returned as is and no
            // column rules are checked.
            listener.beforeValidate();
            JsonResult<?> result = listener.onFormValidate();
            if (!result.getSuccess()) {
                return result;
            }
        }
        BizForm bizForm = parse(formModel);
        for (FormEntity entity : entities(bizForm, formModel)) {
            List<JSONObject> rows = new ArrayList<>();
            // A sub-table arrives as an array of rows and the main form or a sub-form as one
            // object; a region absent from formData gives no rows, so none of its rules run.
            if (formData.get(entity.getName()) instanceof List) {
                JSONArray array = formData.getJSONArray(entity.getName());
                for (int i = 0; i < array.size(); i++) {
                    rows.add(array.getJSONObject(i));
                }
            } else if (formData.get(entity.getName()) != null) {
                rows.add(formData.getJSONObject(entity.getName()));
            }
            for (JSONObject row : rows) {
                for (FormEntityAttr attr : entity.getAttrs().values()) {
                    // An attribute is checked when the row has its key, or when it has no value
                    // supplier; a missing key without a supplier is validated as null, so a
                    // NotNullRule fails on it, while supplier-filled attributes not in the row are
                    // skipped.
                    if (row.containsKey(attr.getName()) || attr.getValueSupplier() == null) {
                        ValidateResult r = attr.validateAttrValue(row.get(attr.getName()));
                        if (!r.isPassed()) {
                            // Validation stops at the first failing attribute of the first failing
                            // row.
                            return JsonResult.ERROR("校验表单值[{}]失败，原因是：{}", attr.getName(), r.getMsg());
                        }
                    }
                }
            }
        }
        return JsonResult.OK();
    }

    /**
     * 保存表单：主表一条，子表单一条，子表格每行一条，子表的外键指向主表新记录
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveForm(DesFormModel formModel, JSONObject formData) {
        // Because of the transaction with rollbackFor Exception, any exception here, in saving or
        // in afterFormSave undoes every row written for the whole form.
        FormExecutionListener listener = formModel.getFormExecutionListener();
        if (listener != null) {
            listener.beforeFormSave();
        }
        BizForm bizForm = parse(formModel);
        // Called once before any entity is saved, so the main record's id is set before the main
        // and sub entities are written.
        bizForm.generateMainModelDataId();
        for (FormEntity entity : entities(bizForm, formModel)) {
            bizForm.saveFormEntity(entity, formData);
        }
        if (listener != null) {
            listener.afterFormSave();
        }
    }

    /**
     * 按翻译缓存回显值，多个值以逗号分隔
     */
    public Object transItem(String echoCode, String value, boolean echoCascade) {
        // Null, empty or whitespace values are returned unchanged without touching the cache.
        return StrUtil.isBlank(value) ? value : transDicCacheService.transOne(echoCode, value, echoCascade);
    }

    /**
     * 自定义表单：主表数据模型的非内置列作为主表单的数据项
     */
    public List<FormRegionDTO> getFormItems(DesFormModel formModel) {
        DesDataModel model = dataModelService.getById(formModel.getModelId());
        FormRegion region = new FormRegion();
        region.setName(FormConstants.MAIN_FORM);
        // Only columns whose embed flag is 0 become data items; a model with no column list yields
        // an empty main region.
        region.setItems(CollUtil.emptyIfNull(model.getColumns()).stream().filter(col -> col.getEmbed() == 0).map(col -> {
            FormRegionComponent component = new FormRegionComponent();
            component.setDataItem(true);
            component.setName(col.getColumnCode());
            return component;
        }).collect(Collectors.toList()));
        return List.of(FormRegionDTO.of(region, columnMap(model)));
    }

    /**
     * 表单的数据区域及其数据项，mainForm 为 true 时只有主表单区域
     */
    public List<FormRegionDTO> getFormItems(DesFormModel formModel, boolean mainForm) {
        BizForm bizForm = parse(formModel);
        DesDataModel mainModel = dataModelService.getById(formModel.getModelId());
        // With mainForm false, every region except non-data regions is returned, in configuration
        // order.
        List<FormRegion> regions = mainForm ? CollUtil.emptyIfNull(bizForm.getMainFormRegions())
                : CollUtil.emptyIfNull(bizForm.getItems()).stream().filter(r -> r.getRegionType() != RegionType.NOT_DATA_REGION).collect(Collectors.toList());
        // The main region takes the main model's columns, other regions look up their own model by
        // code, and an unknown code gives an empty column map.
        return regions.stream().map(region -> FormRegionDTO.of(region, columnMap(region.getRegionType() == RegionType.MAIN_FORM ? mainModel
                : dataModelService.getByModelCode(region.getAttr().getDataModelCode())))).collect(Collectors.toList());
    }

    private BizForm parse(DesFormModel formModel) {
        if (StrUtil.isBlank(formModel.getConfigJson())) {
            throw new BizException("表单尚未进行任何配置:编码[" + formModel.getFormCode() + "]");
        }
        // Each call parses anew, so validators that entities() sets on attributes never leak from
        // one call to another.
        BizForm bizForm = JSON.parseObject(formModel.getConfigJson(), BizForm.class);
        bizForm.splitRegions();
        return bizForm;
    }

    /**
     * 主表、子表单、子表格的实体，数据项按其列得到校验器
     */
    private List<FormEntity> entities(BizForm bizForm, DesFormModel formModel) {
        List<FormEntity> entities = new ArrayList<>();
        DesDataModel mainModel = dataModelService.getById(formModel.getModelId());
        FormEntity main = bizForm.getMainFormEntity(mainModel);
        if (main != null) {
            entities.add(main);
        }
        entities.addAll(CollUtil.emptyIfNull(bizForm.getSubFormEntity()));
        entities.addAll(CollUtil.emptyIfNull(bizForm.getSubTableEntity()));
        for (FormEntity entity : entities) {
            // The main entity is found by identity, since it was built from mainModel, and every
            // other entity is resolved by its model code.
            DesDataModel model = entity == main ? mainModel : dataModelService.getByModelCode(entity.getDataModelCode());
            if (model == null || entity.getAttrs() == null) {
                throw new BizException("表单区域[" + entity.getName() + "]的数据模型[" + entity.getDataModelCode() + "]不存在");
            }
            for (FormEntityAttr attr : entity.getAttrs().values()) {
                // Attributes are matched to columns by exact database column name; an attribute
                // with no matching column or with a value supplier gets no validator here.
                DesDataModelColumn column = CollUtil.findOne(model.getColumns(), c -> c.getDbColumn().equals(attr.getColumnName()));
                if (column != null && attr.getValueSupplier() == null) {
                    attr.setValidator(validator(column));
                }
            }
        }
        return entities;
    }

    /**
     * Example: a VARCHAR column of size 50 with notNull 1 gets NotNullRule, StringRule and
     * LengthRule(0, 50); a null notNull adds no presence rule, and unlisted types such as dates
     * get only the presence rule.
     */
    private static FormAttributeValidator validator(DesDataModelColumn column) {
        List<PresentRule> presentRules = new ArrayList<>();
        List<TypeRule> typeRules = new ArrayList<>();
        List<FormatRule> formatRules = new ArrayList<>();
        if (Integer.valueOf(1).equals(column.getNotNull())) {
            presentRules.add(new NotNullRule());
        }
        switch (column.getColumnType()) {
            case BIGINT:
            case FOREIGN_KEY:
                typeRules.add(new IntegerRule());
                break;
            case DOUBLE:
                typeRules.add(new FloatRule());
                break;
            case VARCHAR:
                typeRules.add(new StringRule());
                formatRules.add(new LengthRule(0, column.getSize()));
                break;
            default:
                break;
        }
        // The validator returns the very lists built above on every call.
        return new FormAttributeValidator() {
            @Override
            public List<PresentRule> presentRules() {
                return presentRules;
            }

            @Override
            public List<TypeRule> typeRules() {
                return typeRules;
            }

            @Override
            public List<FormatRule> formatRules() {
                return formatRules;
            }
        };
    }

    /**
     * 子表中外键(关联了主表模型与列的列)等于主表主键的记录
     */
    private List<JSONObject> selectSub(FormEntity entity, DesDataModel mainModel, Long id) {
        DesDataModel model = dataModelService.getByModelCode(entity.getDataModelCode());
        DesDataModelColumn fk = null;
        for (DesDataModelColumn column : CollUtil.emptyIfNull(model.getColumns())) {
            // A sub model column links to the main model when its link model equals the main model
            // code and it names a link column; if several columns match, the last one is used.
            if (StrUtil.isNotBlank(column.getLinkModel()) && StrUtil.isNotBlank(column.getLinkModelColumn())
                    && column.getLinkModel().equals(mainModel.getModelCode())) {
                fk = column;
            }
        }
        // With no linking column the sub entity reads as empty: null for a sub-form and an empty
        // list for a sub-table.
        return fk == null ? new ArrayList<>() : select(model, fk.getDbColumn(), id);
    }

    /**
     * 按列查询模型表的记录，键为列编码
     */
    private List<JSONObject> select(DesDataModel model, String column, Long value) {
        // Rows from queryForList are case-insensitive maps, so looking them up by database column
        // finds the value whatever case the driver reports; the result is keyed by column code.
        return jdbcTemplate.queryForList("SELECT * FROM " + model.getDbTable() + " WHERE " + column + " = ?", value).stream().map(row -> {
            JSONObject obj = new JSONObject();
            for (DesDataModelColumn col : model.getColumns()) {
                obj.put(col.getColumnCode(), row.get(col.getDbColumn()));
            }
            return obj;
        }).collect(Collectors.toList());
    }

    private static Map<String, DesDataModelColumn> columnMap(DesDataModel model) {
        // LinkedHashMap keeps the model's column order; a duplicate column code keeps the later
        // column, and a null model gives an empty map.
        Map<String, DesDataModelColumn> map = new LinkedHashMap<>();
        if (model != null) {
            CollUtil.emptyIfNull(model.getColumns()).forEach(col -> map.put(col.getColumnCode(), col));
        }
        return map;
    }
}
