/*
 * REST endpoints under /des/desDataModel for data models: history and sync lists, paged and plain
 * listing, save, single and batch delete, sync, code generation, column and dictionary lookups,
 * and import and export of models as JSON. Nearly all work is delegated to DesDataModelService,
 * while the controller applies the checks around it. Models with embed equal to 1 are refused for
 * update, delete and sync. Save and single delete keep the translation cache current by publishing
 * a DataModelTransEvent, while batch delete clears the cache through EasyTransDicCacheService
 * directly. Several handlers catch exceptions and return the message in an error JsonResult
 * instead of propagating them.
 */
package com.callevex.iframe.web.design.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONObject;

import com.alibaba.fastjson2.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.callevex.iframe.web.base.entity.BaseDict;
import com.callevex.iframe.web.base.entity.BaseDictItem;
import com.callevex.iframe.web.base.service.BaseDictItemService;
import com.callevex.iframe.web.base.service.BaseDictService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.consts.YesNo;
import com.callevex.iframe.web.common.controller.BaseController;
import com.callevex.iframe.web.common.embed.dict.EmbedTableColumn;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.utils.CommonDownloadUtil;
import com.callevex.iframe.web.config.trans.EasyTransDicCacheService;
import com.callevex.iframe.web.config.trans.TransCache;
import com.callevex.iframe.web.config.trans.event.DataModelTransEvent;
import com.callevex.iframe.web.design.entity.DesDataModel;
import com.callevex.iframe.web.design.entity.DesDataModelColumn;
import com.callevex.iframe.web.design.entity.DesGeneratePage;
import com.callevex.iframe.web.design.pojo.TableInfo;
import com.callevex.iframe.web.design.service.DesDataModelService;
import com.callevex.iframe.web.design.service.DesGeneratePageService;
import com.callevex.iframe.web.design.trans.DesignTransCacheServiceProvider;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "数据模型管理")
@RestController
@Validated
@RequestMapping("/des/desDataModel")
public class DesDataModelController extends BaseController {

    /**
     * Only listQueryDBTableAndView logs through this logger; the other handlers turn exceptions
     * into error results without logging.
     */
    private static final Logger log = LoggerFactory.getLogger(DesDataModelController.class);

    @Autowired
    DesDataModelService dataModelService;

    @Autowired
    DesGeneratePageService generatePageService;
    @Autowired
    BaseDictService dictService;

    @Autowired
    BaseDictItemService baseDictItemService;

    /**
     * Used only by the batch delete, which clears a model's translation group directly rather than
     * through an event.
     */
    @Autowired
    private EasyTransDicCacheService easyTransDicCacheService;

    @ApiOperation("获取数据模型历史列表")
    @GetMapping("/listHis")
    @OptLog(type = OptType.SELECT, title = "获取数据模型历史列表")
    public JsonResult<PageRequest> listDataModelHis(@ApiParam("模型编码") Long modelId) {
        return JsonResult.OK().data(dataModelService.listDataModelHis(modelId));
    }

    @ApiOperation("获取数据模型同步列表")
    @GetMapping("/listSync")
    @OptLog(type = OptType.SELECT, title = "获取数据模型同步列表")
    public JsonResult<PageRequest> listDataModelSync(@ApiParam("模型编码") Long modelId) {
        return JsonResult.OK().data(dataModelService.listDataModelSync(modelId));
    }

    @ApiOperation("保存数据模型")
    @PostMapping(value = "/save")
    @OptLog(type = OptType.SAVE, title = "保存数据模型")
    public JsonResult<?> save(@Validated @RequestBody DesDataModel entity) {
        // Any exception from persistence or the cache reload becomes an error result carrying its
        // message, so the caller never sees a server error from this endpoint.
        try {
            // A blank model code or a null id means a new model and goes to saveEntity; a model
            // with id 5 and code "order" takes the update path instead.
            if (StrUtil.isBlank(entity.getModelCode()) || null == entity.getModelId()) {
                dataModelService.saveEntity(entity);
            } else {
                // The embedded check runs only on the update path, so a new entity arriving with
                // embed 1 is still saved.
                if (entity.getEmbed() == 1){
                    return JsonResult.ERROR("内部模型表[" + entity.getDbTable() + "]不允许修改！");
                }
                dataModelService.updateDesDataModel(entity);
            }
            // Runs after both create and update, and only if persistence did not throw, so
            // listeners rebuild translations from the saved state.
            this.reloadTransCache(entity);
            return JsonResult.OK("保存成功");
        } catch (Exception e) {
            return JsonResult.ERROR(e.getMessage());
        }
    }

    /**
     * Looks up the provider bean from the Spring context on each call, builds a TransCache from
     * the entity, and broadcasts it as an update keyed by the model code.
     */
    private void reloadTransCache(DesDataModel entity) {
        DesignTransCacheServiceProvider designTransCacheServiceProvider = SpringUtil.getBean(DesignTransCacheServiceProvider.class);
        TransCache transCache = designTransCacheServiceProvider.buildTransCache(entity);
        // 发布一个数据模型更新事件
        SpringUtil.publishEvent(DataModelTransEvent.ofUpdate(entity.getModelCode(), transCache));
    }

    @ApiOperation("获取数据模型信息")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取数据模型信息")
    public JsonResult<DesDataModel> getById(@ApiParam(value = "数据模型ID", required = true) @NotNull(message = "数据模型ID不能为空") Long id) {
        DesDataModel entity = dataModelService.getById(id);
        return JsonResult.OK().data(entity);
    }

    @ApiOperation("分页获取数据模型列表")
    @GetMapping("/page")
    @OptLog(type = OptType.SELECT, title = "分页获取数据模型列表")
    public JsonResult<PageRequest> pageDataModel(@ApiParam("模糊搜索") String searchKey, @ApiParam("模型分组id") String modelGroup, PageRequest pageRequest) {

        // All DesModelGroup dictionary items are loaded once so each child id can be mapped back
        // to its value in memory.
        List<BaseDictItem> srcList = baseDictItemService.list(new QueryWrapper<BaseDictItem>().lambda().eq(BaseDictItem::getDictCode, "DesModelGroup"));
        List<String> childrenValues = new ArrayList<>();
        // With an empty modelGroup, the service receives an empty list of group values.
        if (StrUtil.isNotEmpty(modelGroup)) {
            // Finds the group item whose value equals modelGroup; if none matches, dictItem is
            // null and the next line throws.
            BaseDictItem dictItem = baseDictItemService.getOne(new QueryWrapper<BaseDictItem>().lambda().eq(BaseDictItem::getDictCode, "DesModelGroup").eq(BaseDictItem::getValue, modelGroup));

            // Each child id is matched to the preloaded item with the same id; an id missing from
            // srcList makes get() throw NoSuchElementException.
            childrenValues = baseDictItemService.getChildrenIds(dictItem.getDictItemId(), true).stream().map(id -> {
                BaseDictItem baseDictItem = srcList.stream().filter(data -> data.getDictItemId().equals(id)).findFirst().get();
                return baseDictItem;
            }).map(BaseDictItem::getValue).collect(Collectors.toList());
        }

        // The service fills pageRequest in place, which is why the same object is returned as the
        // data.
        dataModelService.pageDataModel(pageRequest, searchKey, childrenValues);
        return JsonResult.OK().data(pageRequest);
    }

    @ApiOperation("获取数据模型列表")
    @GetMapping("/list")
    @OptLog(type = OptType.SELECT, title = "获取数据模型列表")
    public JsonResult<List<DesDataModel>> listDataModel(@ApiParam("模糊搜索") String searchKey) {
        List<DesDataModel> list = dataModelService.listDataModel(searchKey);
        return JsonResult.OK().data(list);
    }

    @ApiOperation("根据ID删除数据模型")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据ID删除数据模型")
    public JsonResult<?> delDataModelById(@ApiParam(value = "模型ID", required = true) @NotNull(message = "模型ID不能为空") Long id, @ApiParam("是否删除数据表") String removeTable) {
        // An unknown id returns OK without doing anything, so repeating a delete does not fail.
        DesDataModel model = dataModelService.getById(id);
        if (null != model) {
            if (model.getEmbed() == 1) {
                return JsonResult.ERROR("内置模型表[" + model.getDbTable() + "]不允许删除");
            }
            // The row is removed first; the optional table drop then uses the model loaded before
            // removal, whose fields are still available.
            dataModelService.removeById(id);

            // Only a removeTable value that YesNo maps to 1 drops the table; a blank value keeps
            // it.
            if (StrUtil.isNotBlank(removeTable) && YesNo.valueOf(removeTable) == 1) {
                dataModelService.delete(model);
            }
            // The remove event lets cache listeners discard the translation group for this model
            // code.
            SpringUtil.publishEvent(DataModelTransEvent.ofRemove(model.getModelCode()));
        }
        return JsonResult.OK();
    }

    @ApiOperation("根据ID批量删除数据模型")
    @GetMapping("/deleteByIds")
    @OptLog(type = OptType.DELETE, title = "根据ID批量删除数据模型")
    public JsonResult<?> delDataModelByIds(@ApiParam(value = "模型ID", required = true) @NotBlank(message = "模型ID不能为空") String ids, @ApiParam("是否删除数据表") String removeTable) {
        // Parsed once so every model in the batch gets the same drop decision.
        boolean dropTable = StrUtil.isNotBlank(removeTable) && YesNo.valueOf(removeTable) == 1;
        // ids is a comma-separated list, so "3,7" becomes [3, 7] for the IN query; ids with no
        // matching row are ignored.
        List<DesDataModel> list = dataModelService.list(new QueryWrapper<DesDataModel>().lambda().in(DesDataModel::getModelId, Arrays.stream(StrUtil.splitToLong(ids, ',')).boxed().collect(Collectors.toList())));
        if (CollUtil.isNotEmpty(list)) {
            // Checked before any removal, so one embedded model blocks the whole batch, and the
            // error lists every embedded table joined by commas, such as "t_a,t_b".
            List<DesDataModel> embedModels = list.stream().filter(dataModel -> dataModel.getEmbed() == 1).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(embedModels)) {
                return JsonResult.ERROR("内置模型表[" + embedModels.stream().map(DesDataModel::getDbTable).collect(Collectors.joining(",")) + "]不允许删除");
            }
            for (DesDataModel model : list) {
                // Each model is removed, optionally has its table dropped, and has its cache group
                // cleared before the next one starts.
                dataModelService.removeById(model);
                if (dropTable) {
                    dataModelService.delete(model);
                }
                easyTransDicCacheService.removeGroupTransCache(model.getModelCode());
            }
        }
        return JsonResult.OK();
    }

    @ApiOperation("获取内置字段")
    @GetMapping("/getEmbedColumns")
    public JsonResult getEmbedColumns() {
        // Builds one unsaved column per EmbedTableColumn constant and marks each as embedded;
        // nothing is written to the database.
        List<DesDataModelColumn> list = CollUtil.newArrayList();
        for (EmbedTableColumn col : EmbedTableColumn.values()) {
            DesDataModelColumn column = new DesDataModelColumn();
            column.setEmbed(1);
            column.setColumnName(col.text());
            column.setColumnType(col.getColumnType());
            // The database name is the lowercased constant name, so a constant named CREATE_TIME
            // gives create_time here and createTime as the column code.
            column.setDbColumn(col.name().toLowerCase());
            // 字段code，用小驼峰
            column.setColumnCode(StrUtil.toCamelCase(col.name().toLowerCase()));
            list.add(column);
        }
        return JsonResult.OK().data(list);
    }

    @ApiOperation("模型同步")
    @GetMapping("/sync")
    public JsonResult<?> sync(@ApiParam(value = "模型编码", required = true) @NotBlank(message = "模型编码不能为空") String modelCode) {

        // The checks run in order: missing code, embedded model, already synced, and each returns
        // its own error before any sync work starts.
        DesDataModel model = dataModelService.getByModelCode(modelCode);
        if (null == model) {
            return JsonResult.ERROR("模型编码不存在: " + modelCode);
        }
        if (model.getEmbed() == 1) {
            return JsonResult.ERROR("内部模型表不允许同步！");
        }
        if (model.getSynced() == 1) {
            return JsonResult.ERROR("模型已经同步，无需再次同步");
        }
        try {
            // When the service invokes this callback, it sets synced to 1 and persists it, so a
            // later call stops at the synced check.
            dataModelService.sync(model, dataModel -> {
                dataModel.setSynced(1);
                dataModelService.updateById(dataModel);
            });
            return JsonResult.OK("同步成功");
        } catch (Exception e) {
            return JsonResult.ERROR(e.getMessage());
        }
    }

    @ApiOperation("生成代码")
    @PostMapping("/generate")
    public void generate(@Validated @RequestBody DesGeneratePage desGeneratePage, HttpServletResponse response) throws IOException {
        // The zip is streamed into the response by the service, so no JsonResult is returned, and
        // an IOException propagates to the caller.
        generatePageService.generateZip(desGeneratePage, response);
    }

    @ApiOperation("通过模型编码获取当前数据模型的所有列信息")
    @GetMapping("/getDataModelColumnByModelCode")
    @OptLog(type = OptType.SELECT, title = "通过模型编码获取当前数据模型的所有列信息")
    public JsonResult getDataModelColumnByModelCode(@ApiParam(value = "数据模型编码", required = true) @NotNull(message = "数据模型编码不能为空") String modelCode) {
        // The model is dereferenced without a null check, so an unknown code throws; only columns
        // with embed 0 are returned.
        List<DesDataModelColumn> list = dataModelService.getByModelCode(modelCode).getColumns().stream().filter(item -> item.getEmbed() == 0).collect(Collectors.toList());
        return JsonResult.OK().data(list);
    }

    @ApiOperation("通过模型Id获取当前数据模型的所有列信息")
    @GetMapping("/getDataModelColumnByModelId")
    @OptLog(type = OptType.SELECT, title = "通过模型Id获取当前数据模型的所有列信息")
    public JsonResult getDataModelColumnByModelId(@ApiParam(value = "数据模型编码", required = true) @NotNull(message = "数据模型Id不能为空") Long modelId) {
        // Same as the lookup by code, but keyed by id; an unknown id likewise throws on
        // getColumns.
        List<DesDataModelColumn> list = dataModelService.getById(modelId).getColumns().stream().filter(item -> item.getEmbed() == 0).collect(Collectors.toList());
        return JsonResult.OK().data(list);
    }

    @ApiOperation("通过模型编码获取当前模型中涉及的外键的数据模型")
    @GetMapping("/getLinkModelByModelCode")
    @OptLog(type = OptType.SELECT, title = "通过模型编码获取当前模型中涉及的外键的数据模型")
    public JsonResult getLinkModelByModelCode(@ApiParam(value = "数据模型编码", required = true) @NotNull(message = "数据模型编码不能为空") String modelCode) {
        return JsonResult.OK().data(dataModelService.getLinkModelByModelCode(modelCode));
    }

    @ApiOperation("通过模型编码获取当前模型中涉及的数据字典列表")
    @GetMapping("/getDictListByModelCode")
    @OptLog(type = OptType.SELECT, title = "通过模型编码获取当前模型中涉及的数据字典列表")
    public JsonResult getDictListByModelCode(@ApiParam(value = "数据模型编码", required = true) @NotNull(message = "数据模型编码不能为空") String modelCode) {
        DesDataModel desDataModel = dataModelService.getByModelCode(modelCode);
        // Keeps columns whose type text is "字典" and collects their dictionary codes; duplicates
        // are kept, so a dictionary used by two columns is looked up and returned twice.
        List<String> dictList = desDataModel.getColumns().stream().filter(item -> item.getColumnType().text().equals("字典")).map(DesDataModelColumn::getDictCode).collect(Collectors.toList());
        // Each code is resolved through dictService in the same order as the columns.
        List<BaseDict> list = dictList.stream().map(item -> dictService.getDictByCode(item)).collect(Collectors.toList());
        return JsonResult.OK().data(list);
    }

    @ApiOperation("查询当前库所有的表和视图")
    @RequestMapping("/listQueryDBTableAndView")
    @OptLog(type = OptType.SELECT, title = "查询当前库所有的表和视图")
    public JsonResult<TableInfo> listQueryDBTableAndView() {
        try {
            // Failures are logged with their stack trace and returned with the reason appended to
            // the error text.
            List<TableInfo> lists = dataModelService.listQueryDBTableAndView();
            return JsonResult.OK("查询成功").data(lists);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("查询失败，原因是：" + e.getMessage());
        }
    }

    @ApiOperation("导入数据模型")
    @RequestMapping("/import")
    @OptLog(type = OptType.SAVE, title = "导入数据模型")
    public JsonResult<?> importDataModel(@NotNull(message = "类型不能为空") String type, @NotNull(message = "表名/视图名不能为空") String name, @NotNull(message = "模型名称不能为空") String modelName, @ApiParam("模型分组id") String modelGroup) {
        try {
            // The type, table or view name, model name and optional group are passed through
            // unchanged; any exception becomes an error result.
            dataModelService.importDataModel(type, name, modelName, modelGroup);
            return JsonResult.OK("导入成功");
        } catch (Exception e) {
            return JsonResult.ERROR("导入失败，原因是：" + e.getMessage());
        }
    }

    @ApiOperation("导出数据模型")
    @RequestMapping("/export")
    @OptLog(type = OptType.EXPORT, title = "导出数据模型")
    public void export(@ApiParam(value = "数据模型ID", required = true) @NotNull(message = "数据模型ID不能为空") HttpServletResponse response, String ids) {

        // ids uses the same comma-separated format as the batch delete; the file name includes the
        // current date in yyyy-MM-dd form.
        List<DesDataModel> dataModelList = dataModelService.list(new QueryWrapper<DesDataModel>().lambda().in(DesDataModel::getModelId, Arrays.stream(StrUtil.splitToLong(ids, ',')).boxed().collect(Collectors.toList())));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date();
        String currentDateStr = sdf.format(currentDate);
        // If no model matches, nothing is written and the response is left empty.
        if (CollUtil.isNotEmpty(dataModelList)) {
            // 将模型列表转换为 JSON 格式的字符串
            String json = JSON.toJSONString(dataModelList);

            // 构建文件名
            String fileName = "dataModel-" + currentDateStr + ".json";

            // 将 JSON 数据写入到响应中
            CommonDownloadUtil.download(fileName, json.getBytes(StandardCharsets.UTF_8), response);
        }

    }

    @ApiOperation("从文件导入数据模型")
    @PostMapping("/importFromFile")
    @OptLog(type = OptType.IMPORT, title = "从文件导入数据模型")
    public JsonResult<?> importFromFile(@RequestBody JSONObject file) {
        // fileContent must hold a JSON array of model objects, the same shape that export writes.
        String fileText = file.getStr("fileContent");
        List<JSONObject> list = JSON.parseArray(fileText,JSONObject.class);
        for (JSONObject object:list){
            // Each element is serialized back to text and parsed as a DesDataModel before saving.
            DesDataModel dataModel = JSON.parseObject(object.toString(), DesDataModel.class);
            // Every entry goes through saveEntity, the create path, without the embedded check,
            // cache reload or exception handling used by save, so the first failure ends the loop
            // with earlier entries already saved.
            dataModelService.saveEntity(dataModel);
        }
        return JsonResult.OK();
    }
}
