/*
 * Serves the data-grid model designer's REST endpoints under /des/desDatagridModel: a paged
 * listing filtered by a model-group dictionary subtree, lookup, save, delete, JSON export and
 * import, and copy. The page endpoint turns a group value into the values of that group's
 * dictionary subtree before handing them to the grid service. Save rewrites the stored configJson
 * so it carries the data model's primary key as keyField, plus either the linked form's code or
 * the model id. The only state is the injected services; no endpoint depends on another being
 * called first.
 */
package com.callevex.iframe.web.design.controller;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.github.yulichang.toolkit.MPJStringUtils;
import com.callevex.iframe.web.base.entity.BaseDictItem;
import com.callevex.iframe.web.base.service.BaseDictItemService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.utils.CommonDownloadUtil;
import com.callevex.iframe.web.design.entity.DesDatagridModel;
import com.callevex.iframe.web.design.entity.DesFormModel;
import com.callevex.iframe.web.design.enums.DesCodeEnum;
import com.callevex.iframe.web.design.service.DesDataModelService;
import com.callevex.iframe.web.design.service.DesDatagridModelService;
import com.callevex.iframe.web.design.service.DesFormModelService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据表格模型控制器
 */
@Api(tags = "数据表格模型控制器")
@RestController
@Validated
@RequestMapping("/des/desDatagridModel")
public class DesDatagridModelController {

    /**
     * Grid model service: holds the persisted grid records and their repeat check.
     */
    @Resource
    private DesDatagridModelService desDatagridModelService;
    /**
     * Data model service, used only to read a model's primary key column during save.
     */
    @Resource
    private DesDataModelService dataModelService;
    @Resource
    private DesFormModelService formModelService;

    /**
     * Dictionary item service, used by page to resolve the DesModelGroup hierarchy.
     */
    @Autowired
    BaseDictItemService baseDictItemService;

    @ApiOperation("获取数据表格模型分页")
    @GetMapping("/page")
    @OptLog(type = OptType.SELECT, title = "分页获取数据表格模型")
    public JsonResult<PageRequest> page(PageRequest pageRequest,
                                        @ApiParam("模糊搜索") String searchKey,
                                        @ApiParam("模型分组id") String modelGroup) {
        // All DesModelGroup items are loaded once so that child ids can be mapped back to their
        // values in memory.
        List<BaseDictItem> srcList = baseDictItemService.list(new QueryWrapper<BaseDictItem>()
                .lambda().eq(BaseDictItem::getDictCode, "DesModelGroup"));
        List<String> childrenValues = new ArrayList<>();
        // With no group given, childrenValues stays an empty list when passed to the service.
        if(StrUtil.isNotEmpty(modelGroup)) {
            // Finds the item whose value equals the requested group; a missing item gives null
            // here and dictItem.getDictItemId() then throws.
            BaseDictItem dictItem = baseDictItemService.getOne(new QueryWrapper<BaseDictItem>().lambda()
                    .eq(BaseDictItem::getDictCode, "DesModelGroup")
                    .eq(BaseDictItem::getValue, modelGroup));
            // Each child id is matched against srcList and replaced by its value. An id with no
            // match in srcList makes get() throw NoSuchElementException.
            childrenValues = baseDictItemService.getChildrenIds(dictItem.getDictItemId(), true)
                    .stream().map(dictItemId -> srcList.stream().filter(item -> item.getDictItemId().equals(dictItemId)).findFirst().get())
                    .map(BaseDictItem::getValue).collect(Collectors.toList());
        }
        // The return value is not used; the response reads its results back from pageRequest,
        // which the service fills.
        desDatagridModelService.pageDesDatagridModel(pageRequest, searchKey, childrenValues);
        return JsonResult.OK().data(pageRequest);
    }

    @ApiOperation("获取数据表格模型信息")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取数据表格模型信息")
    public JsonResult<DesDatagridModel> getById(@ApiParam(value = "数据表格模型datagridId", required = true) @NotNull(message = "数据表格模型datagridId不能为空") Long datagridId) {
        DesDatagridModel entity = desDatagridModelService.getById(datagridId);
        return JsonResult.OK().data(entity);
    }

    @ApiOperation("保存")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存数据表格模型信息")
    public JsonResult<DesDatagridModel> save(@Validated @RequestBody DesDatagridModel entity) {
        // The repeat check comes first, so a duplicate is rejected before any code or config is
        // generated.
        if (desDatagridModelService.hasRepeat(entity)) {
            return JsonResult.ERROR("数据表格模型重复");
        }
        // A blank code, null or whitespace, is replaced by a fresh TABLE code.
        if (StrUtil.isBlank(entity.getDatagridCode())) {
            entity.setDatagridCode(DesCodeEnum.TABLE.newCode());
        }
        Long formId = entity.getFormId();
        // Flow stays enabled unless one of the branches below turns it off.
        boolean hasFlow = true;
        // keyField is written on every save, whichever branch follows.
        JSONObject cfg = new JSONObject(entity.getConfigJson());
        String primaryKey = dataModelService.getPrimaryKey(entity.getModelId()); // 获取模型的主键信息
        // Converts the column name to camel case, e.g. "user_id" becomes "userId".
        cfg.set("keyField", MPJStringUtils.underlineToCamel(primaryKey));
        if (Objects.nonNull(formId)) {
            DesFormModel formModel = formModelService.getByFormId(formId);
            // When the form id does not resolve to a form, hasFlow stays true and any formCode
            // already in the config is kept.
            if (Objects.nonNull(formModel)) { // 有表单则记录表单编码
                if (StrUtil.isNotBlank(primaryKey)) { // 有主键信息，才启用流程，无主键信息，就不启用流程
                    cfg.set("formCode", formModel.getFormCode());
                    // Enabling flow also replaces any configured buttons with an empty array.
                    cfg.set("buttons", new JSONArray());
                } else {
                    hasFlow = false;
                }
            }
        } else {
            // With no form linked, the grid records its data model id in the config instead.
            cfg.set("modelId", entity.getModelId());
            hasFlow = false;
        }
        if (!hasFlow) {
            // Removes formCode whenever flow is off, covering both the no-primary-key case and the
            // no-form case.
            cfg.remove("formCode");
        }
        entity.setConfigJson(cfg.toString());
        // Inserts or updates, depending on whether the entity has an id; after this call
        // datagridId is available for the follow-up update.
        desDatagridModelService.saveOrUpdate(entity);
        // 未关联表单时，显式将表格的表单id置空
        if (!Objects.nonNull(entity.getFormId())) {
            // Writes the null form id directly, so a form id stored earlier is cleared even if the
            // entity update leaves null columns alone.
            desDatagridModelService.update(new LambdaUpdateWrapper<DesDatagridModel>()
                    .set(DesDatagridModel::getFormId, null)
                    .eq(DesDatagridModel::getDatagridId, entity.getDatagridId()));

        }
        return JsonResult.OK("保存成功").data(entity);
    }


    @ApiOperation("根据datagridId删除数据表格模型")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据datagridId删除数据表格模型")
    public JsonResult deleteById(@ApiParam(value = "数据表格模型datagridId", required = true) @NotNull(message = "数据表格模型datagridId不能为空") Long datagridId) {
        // Deletes only the grid row; forms and data models it refers to are left untouched.
        desDatagridModelService.removeById(datagridId);
        return JsonResult.OK();
    }


    @ApiOperation("导出表单模型")
    @GetMapping("/export")
    @OptLog(type = OptType.EXPORT, title = "导出表单模型")
    public void export(@ApiParam(value = "表单模型ID", required = true) @NotNull(message = "表单模型ID不能为空") HttpServletResponse response, String ids) {

        // 用模型id查询模型信息
        List<DesDatagridModel> desDatagridModelList = desDatagridModelService.list(new QueryWrapper<DesDatagridModel>().lambda().in(DesDatagridModel::getDatagridId,
                Arrays.stream(StrUtil.splitToLong(ids, ',')).boxed().collect(Collectors.toList())));
        // The file carries the current date in its name, in the form "formModel-yyyy-MM-dd.json".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date();
        String currentDateStr = sdf.format(currentDate);
        // 将模型信息转换为JSON字符串
        if (!desDatagridModelList.isEmpty()) {
            String json = JSON.toJSONString(desDatagridModelList);
            String fileName = "formModel-" + currentDateStr + ".json";
            // The list is serialized with fastjson and sent as UTF-8 bytes.
            CommonDownloadUtil.download(fileName, json.getBytes(StandardCharsets.UTF_8), response);
        }
    }

    @ApiOperation("导入表单模型")
    @PostMapping("/import")
    @OptLog(type = OptType.IMPORT, title = "导入表单模型")
    public JsonResult<?> importModel(@RequestBody JSONObject file) {
        // fileContent holds a JSON array of grid records, the same shape that export writes.
        String fileText = file.getStr("fileContent");
        List<JSONObject> list = JSON.parseArray(fileText, JSONObject.class);
        // 对list的每一个元素，进行抽取
        for (JSONObject object : list) {
            // 将json转为java对象
            DesDatagridModel datagridModel = JSON.parseObject(object.toString(), DesDatagridModel.class);
            // A record with no repeat loses its id and gets a new code, so it is inserted as a new
            // row. A record that repeats is saved with its imported id and code.
            if (!desDatagridModelService.hasRepeat(datagridModel)) {
                datagridModel.setDatagridId(null);
                datagridModel.setDatagridCode(DesCodeEnum.TABLE.newCode());
            }
            desDatagridModelService.save(datagridModel);
        }
        return JsonResult.OK();
    }

    @ApiOperation("复制表单模型")
    @GetMapping("/copy")
    @OptLog(type = OptType.OTHER, title = "复制表单模型")
    public JsonResult<DesDatagridModel> copyModel(@ApiParam(value = "表单模型ID", required = true) @NotNull(message = "表单模型ID不能为空") Long id) {
        // Loads the source grid; the copy reuses its configJson as is.
        DesDatagridModel datagridModel = desDatagridModelService.getById(id);
        // Clearing the id makes save insert a new row, and the name gets a suffix, e.g. "Orders"
        // becomes "Orders_copy".
        datagridModel.setDatagridId(null);
        datagridModel.setDatagridName(datagridModel.getDatagridName() + "_copy");
        datagridModel.setDatagridCode(DesCodeEnum.TABLE.newCode());
        desDatagridModelService.save(datagridModel);
        return JsonResult.OK().data(datagridModel);
    }

}
