/*
 * Supplies the design module's translation caches: a fixed cache of form ids to form names, plus
 * one cache per data model whose cacheJson is not blank. buildTransCache parses that JSON into
 * DesDataModelCacheConfig and returns a TransCache whose list and cascade maps are queried from
 * the model's own table when requested. Column names from the config pass through column(), so
 * only columns defined on the model reach the SQL.
 */
package com.callevex.iframe.web.design.trans;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSON;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.utils.CascadeUtil;
import com.callevex.iframe.web.config.trans.GroupTransCache;
import com.callevex.iframe.web.config.trans.TransCache;
import com.callevex.iframe.web.config.trans.TransCacheServiceProvider;
import com.callevex.iframe.web.design.entity.DesDataModel;
import com.callevex.iframe.web.design.entity.DesFormModel;
import com.callevex.iframe.web.design.entity.DesDataModelColumn;
import com.callevex.iframe.web.design.pojo.DataModelCacheCascadeConfig;
import com.callevex.iframe.web.design.pojo.DataModelCacheListConfig;
import com.callevex.iframe.web.design.pojo.DesDataModelCacheConfig;
import com.callevex.iframe.web.design.service.DesDataModelService;
import com.callevex.iframe.web.design.service.DesFormModelService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 设计模块的翻译缓存：表单模型(DesFormModel，表单ID -> 表单名称)；开启了列表或级联缓存的数据模型，
 * 分组编码为模型编码，从模型的表中读取 主键 -> 名称(级联为 上级/.../名称)
 */
@Component
public class DesignTransCacheServiceProvider implements TransCacheServiceProvider {

    public static final String GROUP_DES_FORM_MODEL = "DesFormModel";

    /**
     * Both services are injected as lazy proxies, so the real beans are looked up only on first
     * use.
     */
    @Autowired
    @Lazy
    private DesDataModelService dataModelService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    @Lazy
    private DesFormModelService formModelService;

    @Override
    public List<TransCache> provides() {
        List<TransCache> caches = new ArrayList<>();
        caches.add(formNames());
        // Every model with a non-blank cacheJson gets a cache here; its enable flags then decide
        // which parts are used.
        for (DesDataModel model : dataModelService.list()) {
            if (StrUtil.isNotBlank(model.getCacheJson())) {
                caches.add(buildTransCache(model));
            }
        }
        return caches;
    }

    /**
     * 表单模型：表单ID -> 表单名称
     */
    private TransCache formNames() {
        return new GroupTransCache(GROUP_DES_FORM_MODEL,
                () -> GroupTransCache.names(formModelService.list(), DesFormModel::getFormId, DesFormModel::getFormName), null);
    }

    /**
     * 按模型的缓存配置构建其翻译缓存，未配置的部分不启用
     */
    public TransCache buildTransCache(DesDataModel model) {
        // Blank JSON gives defaults with both parts off; keys missing from the JSON keep the
        // default objects, while an explicit null leaves the field null, which the enabled checks
        // treat as off.
        DesDataModelCacheConfig config = StrUtil.isBlank(model.getCacheJson()) ? new DesDataModelCacheConfig()
                : JSON.parseObject(model.getCacheJson(), DesDataModelCacheConfig.class);
        DataModelCacheListConfig list = config.getList();
        DataModelCacheCascadeConfig cascade = config.getCascade();
        return new TransCache() {
            @Override
            public String groupCode() {
                return model.getModelCode();
            }

            @Override
            public boolean listCacheEnabled() {
                return list != null && list.isEnable();
            }

            @Override
            public Map<String, String> listCache() {
                Map<String, String> map = new LinkedHashMap<>();
                String key = keyColumn(model, list);
                String label = column(model, list.getLabelColumn());
                // Example: with labelColumn "name", primary key id and table t this runs "SELECT
                // id, name FROM t"; a repeated key keeps the later row's label.
                jdbcTemplate.query("SELECT " + key + ", " + label + " FROM " + model.getDbTable(),
                        rs -> {
                            // 翻译缓存不接受空值，无名称的行不进缓存
                            if (rs.getString(2) != null) {
                                map.put(rs.getString(1), rs.getString(2));
                            }
                        });
                return map;
            }

            @Override
            public boolean cascadeCacheEnabled() {
                return cascade != null && cascade.isEnable();
            }

            @Override
            public Map<String, String> cascadeCache() {
                String key = keyColumn(model, cascade);
                String label = column(model, cascade.getLabelColumn());
                String parent = column(model, cascade.getParentColumn());
                List<String> keys = new ArrayList<>();
                List<CascadeUtil.CascadeItem> items = new ArrayList<>();
                // The key comes first, the parent second and the label third; keys is filled in
                // the same order as items, so index i refers to the same row in both lists.
                jdbcTemplate.query("SELECT " + key + ", " + parent + ", " + label + " FROM " + model.getDbTable(),
                        rs -> {
                            keys.add(rs.getString(1));
                            items.add(new CascadeUtil.CascadeItem(rs.getString(1), rs.getString(2), rs.getString(3)));
                        });
                // The cascade fills each item's text with its ancestors' labels joined by "/",
                // which the loop below reads back by position.
                CascadeUtil.cascade(items, "/");
                Map<String, String> map = new LinkedHashMap<>();
                for (int i = 0; i < keys.size(); i++) {
                    map.put(keys.get(i), items.get(i).getCascadeText());
                }
                return map;
            }
        };
    }

    /**
     * Also takes a cascade config, since it extends the list config; the configured key column
     * wins over the primary key.
     */
    private static String keyColumn(DesDataModel model, DataModelCacheListConfig config) {
        if (StrUtil.isNotBlank(config.getKeyColumn())) {
            return column(model, config.getKeyColumn());
        }
        DesDataModelColumn pk = model.getPkColumn();
        if (pk == null) {
            throw new BizException("模型[" + model.getModelCode() + "]没有主键");
        }
        return pk.getDbColumn();
    }

    /**
     * 按数据库列名或列编码找到模型中的列，只有模型的列才进入SQL
     */
    private static String column(DesDataModel model, String name) {
        // Matches either the database column name or the column code, ignoring case, and returns
        // the database name: "Name" matching code "name" with column "user_name" gives
        // "user_name"; the first match wins.
        DesDataModelColumn column = CollUtil.findOne(model.getColumns(), col ->
                StrUtil.equalsIgnoreCase(col.getDbColumn(), name) || StrUtil.equalsIgnoreCase(col.getColumnCode(), name));
        if (column == null) {
            throw new BizException("模型[" + model.getModelCode() + "]没有列[" + name + "]");
        }
        return column.getDbColumn();
    }
}
