/*
 * Keeps design-time data models (a table name plus column definitions serialized to JSON) and
 * applies them to the physical database through AnylineService metadata and DDL calls. Save and
 * update paths normalize columns in checkModelColumn before persisting, and an update first stores
 * the previous row as history. sync looks up the live table, creates or alters it, and records the
 * SQL gathered between the interceptor's startSync and endSync calls. After a sync succeeds, the
 * old-name and old-type fields are reset so the next sync compares against the new state. The
 * column type adapter is picked once at startup and is used by both DDL paths.
 */
package com.callevex.iframe.web.design.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.db.meta.JdbcType;
import cn.hutool.db.meta.MetaUtil;
import cn.hutool.db.meta.TableType;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONWriter;
import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.toolkit.JdbcUtils;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.base.enums.HideColumns;
import com.callevex.iframe.web.common.embed.dict.DataModelColumnType;
import com.callevex.iframe.web.common.embed.dict.DataModelType;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.design.adapter.DbColumnTypeAdapter;
import com.callevex.iframe.web.design.adapter.DefaultSqlColumnTypeAdapter;
import com.callevex.iframe.web.design.adapter.MySqlColumnTypeAdapter;
import com.callevex.iframe.web.design.adapter.PostgreSqlColumnTypeAdapter;
import com.callevex.iframe.web.design.entity.DesDataModel;
import com.callevex.iframe.web.design.entity.DesDataModelColumn;
import com.callevex.iframe.web.design.entity.DesDataModelHis;
import com.callevex.iframe.web.design.entity.DesDataModelSync;
import com.callevex.iframe.web.design.interceptor.DesDataModelSyncInterceptor;
import com.callevex.iframe.web.design.mapper.DesDataModelMapper;
import com.callevex.iframe.web.design.pojo.TableInfo;
import com.callevex.iframe.web.design.util.DbMetaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.anyline.metadata.Column;
import org.anyline.metadata.PrimaryKey;
import org.anyline.metadata.Table;
import org.anyline.service.AnylineService;
import org.anyline.util.ConfigTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 表设计模型 服务实现类
 * <p>
 */
@Service
@CacheConfig(cacheNames = DesDataModelService.CACHE_NAME)
public class DesDataModelService extends MPJBaseServiceImpl<DesDataModelMapper, DesDataModel> {

    private static final Logger log = LoggerFactory.getLogger(DesDataModelService.class);

    public static final String CACHE_NAME = "DesDataModel";

    /**
     * Read only in setDBType, to choose the column type adapter.
     */
    @Value("${spring.datasource.url}")
    private String jdbcUrl;

    @Autowired
    private AnylineService<?> anylineService;

    @Autowired
    private DesDataModelHisService dataModelHisService;

    @Autowired
    private DesDataModelSyncService modelSyncService;

    @Autowired
    private DesDataModelSyncInterceptor syncInterceptor;

    /**
     * 根据模型id查找修改过的记录
     */
    public List<DesDataModelHis> listDataModelHis(Long modelId) {
        return dataModelHisService.listDataModelHis(modelId);
    }

    /**
     * 根据模型id查找同步执行过的sql记录
     */
    public List<DesDataModelSync> listDataModelSync(Long modelId) {
        return modelSyncService.listDataModelSync(modelId);
    }

    @Autowired
    private DataSource dataSource;

    /**
     * Null until setDBType runs; createNewTable and updateTable depend on it.
     */
    private DbColumnTypeAdapter columnTypeAdapter;

    /**
     * Runs once after injection. A PostgreSQL URL selects the PostgreSQL adapter, a MySQL URL the
     * MySQL one, and any other database type the default adapter.
     */
    @PostConstruct
    public void setDBType() {
        // These are static anyline settings, so they turn off SQL logging and debug output for
        // every anyline call in the process, not only this service's calls.
        ConfigTable.IS_LOG_SQL = false;
        ConfigTable.IS_DEBUG = false;
        DbType dbType = JdbcUtils.getDbType(jdbcUrl);
        if (dbType == DbType.POSTGRE_SQL) {
            columnTypeAdapter = new PostgreSqlColumnTypeAdapter();
        } else if (dbType == DbType.MYSQL) {
            columnTypeAdapter = new MySqlColumnTypeAdapter();
        } else {
            columnTypeAdapter = new DefaultSqlColumnTypeAdapter();
        }
    }

    /**
     * 修改模型
     */
    @Transactional(rollbackFor = Throwable.class)
    public void updateDesDataModel(DesDataModel model) {
        // 1、查找之前的model
        DesDataModel old = getById(model.getModelId());

        /**
         * 2. 保存修改过的记录
         */
        DesDataModelHis his = DesDataModelHis.from(old);
        // The snapshot is written before the update, inside a transaction that rolls back on any
        // Throwable, so a failing column check also discards this history row.
        dataModelHisService.save(his);

        // A changed definition is marked unsynced until sync is run again.
        model.setSynced(0);
        // Fills column defaults and rebuilds columnJson, so updateById stores the normalized JSON.
        checkModelColumn(model);
        // 更新
        updateById(model);
    }

    /**
     * 保存实体类
     */
    public void saveEntity(DesDataModel model) {
        // The model code comes from the table name: camel-cased, then the first letter
        // upper-cased, e.g. "sys_user_role" -> "sysUserRole" -> "SysUserRole".
        String modelCode = StrUtil.upperFirst(StrUtil.toCamelCase(model.getDbTable()));
        DesDataModel exists = getByModelCode(modelCode);
        if (exists != null) {
            throw new BizException("模型编码 [ " + modelCode + " ] 已经存在!");
        }
        model.setModelCode(modelCode);
        // Starting oldDbTable at the current name lets the first sync find an existing table under
        // that same name.
        model.setOldDbTable(model.getDbTable());
        // Only a caller-supplied 1 (as importDataModel sets) survives; any other value becomes 0.
        if (model.getSynced() != 1) {
            model.setSynced(0);
        }
        model.setEmbed(0);
        checkModelColumn(model);
        save(model);
    }

    /**
     * Precondition: the model has at least one column. Each column is filled in place, and the
     * list is then serialized into columnJson. It runs before both save paths and again after a
     * successful sync.
     */
    private void checkModelColumn(DesDataModel model) {
        List<DesDataModelColumn> columns = model.getColumns();
        if (CollUtil.isEmpty(columns)) {
            throw new BizException("模型[" + model.getDbTable() + "]缺少字段信息");
        }
        for (DesDataModelColumn col : columns) {
            // An ID-typed column is always forced to primary key and not-null, whatever the caller
            // sent.
            if (col.getColumnType() == DataModelColumnType.ID) {
                col.setIsPk(1);
                col.setNotNull(1);
            }
            if (StrUtil.isBlank(col.getModelCode())) {
                col.setModelCode(model.getModelCode());
            }

            // Both branches end with the same value, so the column code always becomes the derived
            // name, e.g. "create_time" -> "CreateTime", overriding any other code the caller
            // supplied.
            String colCode = StrUtil.upperFirst(StrUtil.toCamelCase(col.getDbColumn()));
            if (StrUtil.isBlank(col.getColumnCode())) {
                col.setColumnCode(colCode);
            } else if (!col.getColumnCode().equals(colCode)) {
                col.setColumnCode(colCode);
            }
            // The old* fields are seeded only when absent, so they keep the last-synced values
            // that updateTable diffs against.
            if (StrUtil.isBlank(col.getOldDbColumn())) {
                col.setOldDbColumn(col.getDbColumn());
            }
            if (null == col.getOldColumnType()) {
                col.setOldColumnType(col.getColumnType());
            }
            if (null == col.getOldDefValue()) {
                col.setOldDefValue(col.getDefValue());
            }
            // Sizes and scales below 1 are replaced with the entity's default constants; other
            // column types are left as given.
            if (col.getColumnType() == DataModelColumnType.VARCHAR && col.getSize() < 1) {
                col.setSize(DesDataModelColumn.DEF_VARCHAR_SIZE);
            }
            if (col.getColumnType() == DataModelColumnType.BIGINT && col.getSize() < 1) {
                col.setSize(DesDataModelColumn.DEF_INTEGER_SIZE);
            }
            if (col.getColumnType() == DataModelColumnType.DOUBLE && col.getScale() < 1) {
                col.setScale(DesDataModelColumn.DEF_SCALE_SIZE);
            }
        }
        // With IgnoreNonFieldGetter, getters that have no backing field are left out of the stored
        // JSON.
        model.setColumnJson(JSONArray.toJSONString(columns, JSONWriter.Feature.IgnoreNonFieldGetter));
    }

    /**
     * Drops only the physical table and leaves the model row untouched. If metadata does not find
     * the table, nothing happens.
     */
    public void delete(DesDataModel model) {
        String tableName = model.getDbTable();
        Table table = anylineService.metadata().table(tableName);
        if (null != table) {
            try {
                anylineService.ddl().drop(table);
            } catch (Exception e) {
                throw new BizException("表[" + tableName + "]删除失败，原因是：" + e.getMessage(), e);
            }
        }
    }

    /**
     * 数据库表结构同步
     */
    public void sync(DesDataModel model, DataModelSyncCallback callback) throws Exception {
        String tableName = model.getDbTable();
        List<DesDataModelColumn> columns = model.getColumns();

        if (CollUtil.isEmpty(columns)) {
            throw new BizException("表模型[" + tableName + "]缺少字段信息");
        }
        // A null notNull becomes 0 (nullable), because both DDL paths compare getNotNull() with 0.
        columns.forEach(column -> {
            if (column.getNotNull() == null) {
                column.setNotNull(0);
            }
        });

        // Looking up by the previous table name lets a renamed model still find its existing
        // table. A blank old name falls back to the current one, and a missing table leads to
        // createNewTable.
        Table table = anylineService.metadata().table(StrUtil.blankToDefault(model.getOldDbTable(), tableName));
        // Capture starts before any DDL. endSync sits in finally, so capture always stops and any
        // SQL already run is recorded even when the sync then fails.
        syncInterceptor.startSync();
        try {
            if (null != table) {
                updateTable(model);
            } else {
                createNewTable(model);
            }
        } catch (Exception e) {
            // Every failure, BizException included, is rewrapped in a new BizException carrying
            // the same message. In that case the old* resets and the callback below are skipped.
            throw new BizException(e.getMessage(), e);
        } finally {
            // 拦截sql
            List<String> sqls = syncInterceptor.endSync();
            // A history row is written only when some SQL was captured; the list is stored as a
            // JSON array string.
            if (CollUtil.isNotEmpty(sqls)) {
                DesDataModelSync sync = new DesDataModelSync();
                sync.setModelId(model.getModelId());
                sync.setSyncSql(JSON.toJSONString(sqls));
                modelSyncService.save(sync);
            }
        }
        // 处理模型
        model.setOldDbTable(model.getDbTable());
        // 处理字段
        for (DesDataModelColumn col : columns) {
            col.setOldDbColumn(col.getDbColumn());
            col.setOldColumnType(col.getColumnType());
        }
        // Re-normalizes the columns after the reset. The next line then replaces the JSON written
        // here, this time using fastjson2's default settings.
        checkModelColumn(model);
        // 更新存储的JSON
        model.setColumnJson(JSONArray.toJSONString(columns));
        // Reached only when create or update finished without an exception.
        callback.afterSyncSuccess(model);
    }

    /**
     * dictValues must be non-null: the group filter is applied only when it has entries. A
     * non-empty searchKey matches code, name or table name through an OR group nested inside AND.
     * Results are ordered by newest modelId first.
     */
    public PageRequest pageDataModel(PageRequest page, String searchKey, List<String> dictValues) {
        LambdaQueryWrapper<DesDataModel> desDataModelLambdaQueryWrapper = new QueryWrapper<DesDataModel>().lambda().
                in(!dictValues.isEmpty(), DesDataModel::getModelGroup, dictValues).
                and(StrUtil.isNotEmpty(searchKey), wr ->
                        wr.like(DesDataModel::getModelCode, searchKey).or()
                                .like(DesDataModel::getModelName, searchKey).or()
                                .like(DesDataModel::getDbTable, searchKey)
                ).orderByDesc(DesDataModel::getModelId);
        // MyBatis-Plus fills and returns the page object it was given, so casting back to
        // PageRequest yields that same object.
        page = (PageRequest) baseMapper.selectPage(page, desDataModelLambdaQueryWrapper);
        return page;
    }

    /**
     * 根据模型编码查找模型信息
     */
    public DesDataModel getByModelCode(String modelCode) {
        // Returns null when no row matches. selectOne raises an error if several rows share the
        // code.
        return baseMapper.selectOne(new QueryWrapper<DesDataModel>().lambda().eq(DesDataModel::getModelCode, modelCode));
    }

    /**
     * 新建表
     *
     * @param model 模型
     */
    private void createNewTable(DesDataModel model) {
        // Builds the whole table in memory and issues a single create statement, so no DDL runs if
        // any column fails to convert.
        String tableName = model.getDbTable();
        Table table = new Table(tableName);
        table.setComment(model.getModelName());
        List<DesDataModelColumn> columns = model.getColumns();
        for (DesDataModelColumn column : columns) {
            try {
                // Size and scale are passed only for DOUBLE; every other type reaches the adapter
                // with size 0 and scale 0.
                int size = 0;
                int scale = 0;
                if (column.getColumnType() == DataModelColumnType.DOUBLE) {
                    size = null == column.getSize() ? 0 : column.getSize();
                    scale = null == column.getScale() ? 0 : column.getScale();
                }
                String columnName = column.getDbColumn();
                String columnTypeDef = columnTypeAdapter.toDbColumnType(column.getColumnType(), size, scale);
                // The 0/1 integer flags become booleans: isPk is 1, nullable is notNull 0.
                boolean isPk = column.getIsPk() == 1;
                boolean nullable = column.getNotNull() == 0;
                Column columnDB = new Column();
                columnDB.setName(columnName);
                columnDB.setNullable(nullable);
                columnDB.setDefaultValue(column.getDefValue());
                columnDB.setTypeName(columnTypeDef);
                columnDB.setComment(column.getColumnName());
                columnDB.setPrimaryKey(isPk);
                table.addColumn(columnDB);
            } catch (Exception e) {
                // Names the failing column; nothing has been created in the database at this
                // point.
                throw new BizException("创建表[" + tableName + "]添加列[" + column.getDbColumn() + "]失败，原因是:" + e.getMessage(), e);
            }
        }
        try {
            //生成DDL并执行
            anylineService.ddl().create(table);
        } catch (Exception e) {
            // Logs the full stack here before rewrapping; the column-level failures above are not
            // logged.
            log.error(e.getMessage(), e);
            throw new BizException("表[" + tableName + "]结构创建失败，原因是：" + e.getMessage(), e);
        }
    }

    /**
     * 更新表
     *
     * @param model 模型
     */
    private void updateTable(DesDataModel model) {
        // The live table is looked up by the previous name because the rename is applied last.
        // Columns are altered or added first, then leftovers are dropped, then the key, comment
        // and name are changed.
        String tableName = model.getOldDbTable();
        List<DesDataModelColumn> columns = model.getColumns();
        Table<?> table = anylineService.metadata().table(tableName);
        PrimaryKey oldPk = table.getPrimaryKey();
        List<Column> pkCols = new ArrayList<>();

        // Holds live column names still unmatched. Each matched name is removed, and whatever
        // remains after the loop is dropped.
        List<String> allColNames = table.getColumns().values().stream().map(Column::getName).collect(Collectors.toList());
        boolean pkChanged = false;
        for (DesDataModelColumn column : columns) {
            String curColName = column.getDbColumn();
            String oldColName = column.getOldDbColumn();
            boolean isPk = column.getIsPk() == 1;
            boolean nullable = column.getNotNull() == 0;
            Column curColumn;
            // Columns are matched by their last-synced name, so a renamed column is found under
            // its old name and then renamed.
            if (allColNames.contains(oldColName)) {
                boolean needAlter = false;
                curColumn = table.getColumn(oldColName);
                // 列名修改了
                if (!curColName.equals(oldColName)) {
                    // Setting a new name makes the alter below issue a rename.
                    curColumn.setNewName(curColName);
                    needAlter = true;
                    // A renamed key column forces the key constraint to be rebuilt.
                    if (isPk) {
                        pkChanged = true;
                    }
                }
                // The key must also be rebuilt when a column joins or leaves it. isPrimaryKey
                // returns an int, with 1 meaning key.
                if (curColumn.isPrimaryKey() == 1 && !isPk) {
                    pkChanged = true;
                }
                if (curColumn.isPrimaryKey() != 1 && isPk) {
                    pkChanged = true;
                }
                DataModelColumnType oldColType = column.getOldColumnType();
                DataModelColumnType curColType = column.getColumnType();
                // The type is re-declared only when the enum type differs. A size change alone,
                // e.g. VARCHAR 50 -> 100, leaves the type untouched.
                if (curColType != oldColType) {
                    curColumn.setTypeName(columnTypeAdapter.toDbColumnType(curColType, column.getSize(), column.getScale()));
                    needAlter = true;
                }
                // StrUtil.equals treats two nulls as equal, so a default that is absent on both
                // sides causes no alter.
                boolean same = StrUtil.equals(column.getOldDefValue(), column.getDefValue());
                if (!same) {
                    curColumn.setDefaultValue(column.getDefValue());
                    needAlter = true;
                }
                boolean oldNullable = curColumn.isNullable() == 1;
                if (oldNullable != nullable) {
                    curColumn.setNullable(nullable);
                    needAlter = true;
                }
                // The column comment is kept equal to the model's display name.
                if (!StrUtil.equals(curColumn.getComment(), column.getColumnName())) {
                    curColumn.setComment(column.getColumnName());
                    needAlter = true;
                }
                // At most one alter per column, carrying all changes gathered above.
                if (needAlter) {
                    try {
                        anylineService.ddl().alter(curColumn);
                    } catch (Exception e) {
                        throw new BizException("表[" + tableName + "]字段[" + oldColName + "]修改失败，原因是：" + e.getMessage(), e);
                    }
                }
                // Removing the matched name keeps this column out of the drop step.
                allColNames.remove(oldColName);
            } else {
                // 需要add
                int size = null == column.getSize() ? 0 : column.getSize();
                int scale = null == column.getScale() ? 0 : column.getScale();
                Column columnDB = new Column();
                columnDB.setTable(table);
                columnDB.setName(curColName);
                columnDB.setNullable(nullable);
                columnDB.setDefaultValue(column.getDefValue());
                columnDB.setTypeName(columnTypeAdapter.toDbColumnType(column.getColumnType(), size, scale));
                columnDB.setComment(column.getColumnName());
                columnDB.setPrimaryKey(isPk);
                try {
                    anylineService.ddl().add(columnDB);
                    curColumn = columnDB;
                } catch (Exception e) {
                    throw new BizException("表[" + tableName + "]字段[" + oldColName + "]新增失败，原因是：" + e.getMessage(), e);
                }
            }
            // Key columns are collected in model order for the rebuilt key below.
            curColumn.setPrimaryKey(isPk);
            if (isPk) {
                pkCols.add(curColumn);
            }
        }
        // 移除模型中已不存在的字段
        if (allColNames.size() > 0) {
            for (String col : allColNames) {
                Column removeCol = table.getColumn(col);
                if (removeCol.isPrimaryKey() == 1) {
                    pkChanged = true;
                }
                try {
                    anylineService.ddl().drop(removeCol);
                } catch (Exception e) {
                    throw new BizException("表[" + tableName + "]字段[" + col + "]删除失败，原因是：" + e.getMessage(), e);
                }

            }
        }
        // Example: the live key is (id) and the model now marks id and tenant_id as key. The old
        // key is dropped first, then a composite key (id, tenant_id) is added.
        if (pkChanged) {
            PrimaryKey newPk = new PrimaryKey();
            newPk.setTable(table);
            pkCols.forEach(newPk::addColumn);
            try {
                if (null != oldPk) {
                    anylineService.ddl().drop(oldPk);
                }
                anylineService.ddl().add(newPk);
            } catch (Exception e) {
                throw new BizException("表[" + tableName + "]主键修改失败，原因是：" + e.getMessage(), e);
            }
            table.setPrimaryKey(newPk);
        }
        // A changed comment gets its own alter, separate from the rename below.
        if (!StrUtil.equals(table.getComment(), model.getModelName())) {
            table.setComment(model.getModelName());
            try {
                anylineService.ddl().alter(table);
            } catch (Exception e) {
                throw new BizException("表[" + tableName + "]注释修改失败，原因是：" + e.getMessage(), e);
            }
        }
        String curTableName = model.getDbTable();
        String oldTableName = model.getOldDbTable();
        // The rename is only queued on the table object; the alter below applies it.
        if (!curTableName.equals(oldTableName)) {
            table.setNewName(curTableName);
        }
        // 修改表名
        try {
            // This alter runs on every update, whether or not a rename was queued.
            anylineService.ddl().alter(table);
        } catch (Exception e) {
            throw new BizException("表[" + tableName + "]信息修改失败，原因是：" + e.getMessage(), e);
        }
    }

    /**
     * An empty searchKey skips the filter and returns every model, newest first.
     */
    public List<DesDataModel> listDataModel(String searchKey) {
        return baseMapper.selectList(new QueryWrapper<DesDataModel>().lambda().
                        and(StrUtil.isNotEmpty(searchKey), wr ->
                        wr.like(DesDataModel::getModelCode, searchKey).or()
                                .like(DesDataModel::getModelName, searchKey).or()
                                .like(DesDataModel::getDbTable, searchKey)
                ).orderByDesc(DesDataModel::getModelId));
    }


    /**
     * Loads every model and scans its columns for one whose type text is "外键" and whose link model
     * is the given code. The break adds each model at most once, e.g. two such columns in one
     * model still give one entry.
     */
    public List<DesDataModel> getLinkModelByModelCode(String modelCode) {
        List<DesDataModel> linkList = new ArrayList<>();
        List<DesDataModel> list = listDataModel("");

        for (DesDataModel desDataModel : list) {
            for (DesDataModelColumn desDataModelColumn : desDataModel.getColumns()) {
                if (desDataModelColumn.getColumnType().text().equals("外键") && modelCode.equals(desDataModelColumn.getLinkModel())) {
                    linkList.add(desDataModel);
                    break;
                }
            }
        }
        return linkList;
    }

    /**
     * 查询所有数据库的表信息（含视图）
     */
    public List<TableInfo> listQueryDBTableAndView() {
        Map<String, String> existsModelNames;
        List<DesDataModel> existsModels = this.list();
        if (CollUtil.isNotEmpty(existsModels)) {
            // Collectors.toMap throws IllegalStateException if two models share a dbTable, so the
            // listing fails on duplicate table names.
            existsModelNames = existsModels.stream().collect(Collectors.toMap(DesDataModel::getDbTable, DesDataModel::getModelCode));
        } else {
            existsModelNames = new HashMap<>(1);
        }
        List<TableInfo> list = new ArrayList<>();

        // Tables that already have a model carry its code. Views below never do, even if a model
        // points at them.
        List<String> tableNames = MetaUtil.getTables(dataSource);
        if (CollUtil.isNotEmpty(tableNames)) {
            tableNames.forEach(name -> {
                if (existsModelNames.containsKey(name)) {
                    list.add(new TableInfo(TableType.TABLE.value(), name, existsModelNames.get(name)));
                } else {
                    list.add(new TableInfo(TableType.TABLE.value(), name));
                }
            });
        }
        List<String> views = MetaUtil.getTables(dataSource, TableType.VIEW);
        if (CollUtil.isNotEmpty(views)) {
            views.forEach(name -> {
                list.add(new TableInfo(TableType.VIEW.value(), name));
            });
        }
        return list;
    }

    /**
     * 导入已存在的表和视图，记录数据模型
     */
    public void importDataModel(String type, String name, String modelName, String modelGroup) {
        // 来源表元信息
        cn.hutool.db.meta.Table table = null;
        // Only the TABLE and VIEW type strings are handled; any other value leaves table null and
        // the import silently does nothing.
        if (TableType.TABLE.value().equals(type)) {
            // 获得表元信息
            table = DbMetaUtil.getTableMeta(dataSource, TableType.TABLE, name);
        }
        if (TableType.VIEW.value().equals(type)) {
            table = DbMetaUtil.getTableMeta(dataSource, TableType.VIEW, name);
        }
        if (null != table) {
            DesDataModel model = new DesDataModel();
            model.setModelName(modelName);
            // The source already exists, so both names match and synced is 1. saveEntity keeps
            // that value instead of resetting it to 0.
            model.setDbTable(table.getTableName());
            model.setOldDbTable(table.getTableName());
            model.setModelType(DataModelType.TABLE);
            model.setSynced(1);
            model.setDescription(table.getComment());
            model.setModelGroup(modelGroup);
            int orderNo = 1;
            List<DesDataModelColumn> cols = new ArrayList<>();
            for (cn.hutool.db.meta.Column column : table.getColumns()) {
                DesDataModelColumn col = new DesDataModelColumn();
                // A blank database comment falls back to the column name as the display name.
                col.setColumnName(StrUtil.isBlank(column.getComment()) ? column.getName() : column.getComment());
                col.setDbColumn(column.getName());

                // Lower-cased camel case is what the hide check receives, e.g. "create_time" ->
                // "createTime" -> "createtime".
                String columnInDB = StrUtil.toCamelCase(column.getName()).toLowerCase();
                if (HideColumns.isHideColumnUsName(columnInDB)) {
                    col.setEmbed(1);
                }

                // An unmapped JDBC type throws, which aborts the whole import.
                col.setColumnType(ofDataModelColumnType(column.getTypeEnum()));
                // Only DOUBLE columns copy size and digit count from the metadata.
                if (col.getColumnType() == DataModelColumnType.DOUBLE) {
                    col.setSize((int) column.getSize());
                    col.setScale(column.getDigit());
                }
                col.setIsPk(column.isPk() ? 1 : 0);
                // The database nullable flag is inverted into the not-null flag.
                col.setNotNull(column.isNullable() ? 0 : 1);
                col.setDefValue(column.getColumnDef());
                // Order numbers start at 1 and follow the metadata column order.
                col.setOrderNo(orderNo++);
                cols.add(col);
            }
            // 设置字段
            String columnJson = JSONArray.toJSONString(cols, JSONWriter.Feature.IgnoreNonFieldGetter);
            model.setColumnJson(columnJson);
            // saveEntity derives the model code and throws if that code already exists, so the
            // same table cannot be imported twice.
            this.saveEntity(model);
        }
    }

    /**
     * Several JDBC types fold into one model type: every integer width maps to BIGINT, every fixed
     * or floating numeric type to DOUBLE, and NCLOB to VARCHAR while CLOB maps to TEXT. Any other
     * type throws with its name and code.
     */
    private DataModelColumnType ofDataModelColumnType(JdbcType jdbcType) {
        switch (jdbcType) {
            case TINYINT:
            case SMALLINT:
            case INTEGER:
            case BIGINT:
                return DataModelColumnType.BIGINT;
            case FLOAT:
            case REAL:
            case DOUBLE:
            case NUMERIC:
            case DECIMAL:
                return DataModelColumnType.DOUBLE;
            case CHAR:
            case VARCHAR:
            case NVARCHAR:
            case NCHAR:
            case NCLOB:
                return DataModelColumnType.VARCHAR;
            case LONGVARCHAR:
            case LONGNVARCHAR:
            case CLOB:
                return DataModelColumnType.TEXT;
            case DATE:
            case TIME:
            case TIME_WITH_TIMEZONE:
                return DataModelColumnType.DATE;
            case TIMESTAMP:
            case TIMESTAMP_WITH_TIMEZONE:
                return DataModelColumnType.DATETIME;
            default:
                throw new UnsupportedOperationException("不支持的列类型:" + jdbcType + " code:" + jdbcType.typeCode);
        }
    }

    /**
     * 查询是否有重复
     *
     * @param entity 实体
     */
    public boolean isRepeat(DesDataModel entity) {
        // True when any row has the same code or, if modelId is set, the same id. So a saved
        // entity checked against itself always returns true.
        return baseMapper.exists(new LambdaQueryWrapper<DesDataModel>()
                        .eq(DesDataModel::getModelCode, entity.getModelCode())
                        .or().eq(entity.getModelId() != null, DesDataModel::getModelId, entity.getModelId()));
    }

    /**
     * Upsert keyed by the code derived from the table name, as in saveEntity. The update path runs
     * no column check and does not set modelCode or oldDbTable from the derived values.
     */
    public DesDataModel saveDataModel(DesDataModel entity) {
        String modelCode = StrUtil.upperFirst(StrUtil.toCamelCase(entity.getDbTable()));
        DesDataModel exists = getByModelCode(modelCode);
        if (exists != null) {
            //更新修改的内容
            this.update(entity, new LambdaQueryWrapper<DesDataModel>().eq(DesDataModel::getModelCode, modelCode));
        } else {
            //新增
            entity.setModelCode(modelCode);
            entity.setOldDbTable(entity.getDbTable());
            this.save(entity);
        }
        return entity;
    }

    /**
     * Returns the first column marked primary, so a composite key yields only one name. A null or
     * empty list and a list without a key throw different messages.
     */
    public String getPrimaryKey(List<DesDataModelColumn> columns) {
        if (CollUtil.isNotEmpty(columns)) {
            Optional<DesDataModelColumn> first = columns.stream().filter(e -> e.isPrimary()).findFirst();
            if (!first.isPresent()) {
                throw new BizException("数据模型没有绑定主键");
            }
            return first.get().getDbColumn();
        } else {
            throw new BizException("未配置数据模型");
        }
    }

    /**
     * Unlike the list overload, this returns null instead of throwing when no column is primary.
     */
    public String getPrimaryKey(Long modelId) {
        DesDataModel dataModel = this.getById(modelId);
        Optional<DesDataModelColumn> first = dataModel.getColumns().stream().filter(e -> e.isPrimary()).findFirst();
        return first.isPresent() ? first.get().getDbColumn() : null;
    }
}
