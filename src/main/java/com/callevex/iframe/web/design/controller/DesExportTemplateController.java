/*
 * Exposes REST endpoints under /des/desExportTemplate that save, look up, page, list and delete
 * export templates, and that stream exported documents. Each handler hands its work to
 * DesExportTemplateService. The paging handler also uses BaseDictItemService to turn one
 * "DesModelGroup" dictionary value into the list of group values passed to the service. Export
 * handlers return void and write their output straight to the HttpServletResponse, while the other
 * handlers wrap their results in JsonResult.
 */
package com.callevex.iframe.web.design.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.callevex.iframe.web.base.entity.BaseDictItem;
import com.callevex.iframe.web.base.service.BaseDictItemService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.controller.BaseController;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.design.entity.DesExportTemplate;
import com.callevex.iframe.web.design.enums.DesCodeEnum;
import com.callevex.iframe.web.design.service.DesExportTemplateService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 导出模板 前端控制器
 * </p>
 */
@Api(tags = "导出模板管理")
@RestController
@Validated
@RequestMapping("/des/desExportTemplate")
public class DesExportTemplateController extends BaseController {

    /**
     * Handles template persistence, lookup and every export format, so the handlers below stay
     * thin.
     */
    @Autowired
    DesExportTemplateService desExportTemplateService;

    /**
     * Used only by page, to read items of the "DesModelGroup" dictionary.
     */
    @Autowired
    BaseDictItemService baseDictItemService;

    @ApiOperation("保存导出模板")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存导出模板")
    public JsonResult<?> save(@Validated @RequestBody DesExportTemplate entity) {
        // A client that leaves templateCode null, empty or whitespace-only gets a freshly
        // generated code, so a stored template always has a non-blank code; a non-blank code sent
        // by the client is kept as sent.
        if (StrUtil.isBlank(entity.getTemplateCode())) {
            entity.setTemplateCode(DesCodeEnum.TEMPLATE.newCode());
        }
        // MyBatis-Plus saveOrUpdate chooses insert or update from the entity's id, so this one
        // endpoint serves both create and edit.
        desExportTemplateService.saveOrUpdate(entity);
        return JsonResult.OK();
    }

    @ApiOperation("获取导出模板信息")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取导出模板信息")
    public JsonResult<DesExportTemplate> getById(
            @ApiParam(value = "导出模板ID", required = true)
            @NotNull(message = "导出模板ID不能为空")
            Long id) {
        DesExportTemplate entity = desExportTemplateService.getByTemplateId(id);
        return JsonResult.OK().data(entity);
    }

    @ApiOperation("获取页面模型")
    @GetMapping("/getByCode")
    @OptLog(type = OptType.SELECT, title = "获取页面模型信息")
    public JsonResult<DesExportTemplate> getByCode(
            @ApiParam(value = "导出模板编码", required = true)
            @NotNull(message = "导出模板编码不能为空")
            String templateCode) {
        DesExportTemplate entity = desExportTemplateService.getByTemplateCode(templateCode);
        return JsonResult.OK().data(entity);
    }

    @ApiOperation("分页获取导出模板列表")
    @GetMapping("/page")
    @OptLog(type = OptType.SELECT, title = "分页获取导出模板列表")
    public JsonResult<PageRequest> page(PageRequest pageRequest
            , @ApiParam("模糊搜索") String searchKey
            , @ApiParam("模型分组id") String modelGroup) {
        // Loads every DesModelGroup item once, as a lookup table for turning the child ids below
        // back into dictionary values.
        List<BaseDictItem> srcList = baseDictItemService.list(new QueryWrapper<BaseDictItem>().lambda()
                .eq(BaseDictItem::getDictCode, "DesModelGroup"));
        // With no modelGroup this stays an empty list, and the service receives it unchanged.
        List<String> childrenValues = new ArrayList<>();
        if (StrUtil.isNotEmpty(modelGroup)) {
            // The request value must match the value of an existing DesModelGroup item, because
            // the item's id is read on the next statement.
            BaseDictItem dictItem = baseDictItemService.getOne(new QueryWrapper<BaseDictItem>().lambda()
                    .eq(BaseDictItem::getDictCode, "DesModelGroup")
                    .eq(BaseDictItem::getValue, modelGroup));
            // Each id from getChildrenIds is looked up in srcList and replaced by that item's
            // value, in the order the ids arrive. For example, ids [11, 12] for items with values
            // "B" and "C" give ["B", "C"]. findFirst().get() requires every returned id to belong
            // to a DesModelGroup item.
            childrenValues = baseDictItemService.getChildrenIds(dictItem.getDictItemId(), true)
                    .stream()
                    .map(dictItemId -> srcList.stream().filter(item -> item.getDictItemId().equals(dictItemId)).findFirst().get())
                    .map(BaseDictItem::getValue).collect(Collectors.toList());
        }
        // The search key and the resolved group values are both handed to the service, which
        // builds the page into the returned PageRequest.
        return JsonResult.OK().data(desExportTemplateService.pageExportTemplate(pageRequest, searchKey, childrenValues));
    }

    @ApiOperation("获取导出模板列表")
    @GetMapping("/list")
    @OptLog(type = OptType.SELECT, title = "获取模块配置列表")
    public JsonResult list() {
        // Returns every template, with no filter or paging.
        return JsonResult.OK().data(desExportTemplateService.list());
    }

    @ApiOperation("根据ID删除导出模板")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据ID删除导出模板")
    public JsonResult deleteById(
            @ApiParam(value = "导出模板ID", required = true)
            @NotNull(message = "导出模板ID不能为空")
            Long id) {
        desExportTemplateService.removeByTemplateId(id);
        return JsonResult.OK();
    }

    @ApiOperation("导出模板数据")
    @RequestMapping("/exportTemplate")
    public void exportTemplate(
            @ApiParam(value = "业务主键", required = true)
            @NotNull(message = "业务主键不能为空")
            Long primaryKey,
            @ApiParam(value = "表单编码", required = true)
            @NotNull(message = "表单编码不能为空")
            String formCode,
            @ApiParam(value = "文件名称")
            String fileName,
            HttpServletResponse resp) {
        // Writes a single exported document for one business key to the response; fileName is
        // optional here, unlike in the batch endpoints.
        desExportTemplateService.exportTemplate(primaryKey, formCode, fileName, resp);
    }

    @ApiOperation("批量导出模板数据")
    @RequestMapping("/exportTemplateBatch")
    public void exportTemplateBatch(
            @ApiParam(value = "业务主键List", required = true)
            @NotNull(message = "业务主键List不能为空")
            @RequestBody List<Long> primaryKeyList,
            @ApiParam(value = "表单编码", required = true)
            @NotNull(message = "表单编码不能为空")
            String formCode,
            @ApiParam(value = "文件名称", required = true)
            @NotNull(message = "文件名称不能为空")
            String fileName, HttpServletResponse resp) throws IOException {
        // Primary keys come from the JSON request body, while formCode and fileName come from
        // request parameters; the service writes the batch as a zip under fileName.
        desExportTemplateService.exportZipByFormCode(primaryKeyList, formCode, fileName, resp);
    }

    @ApiOperation("批量导出模板数据")
    @RequestMapping("/exportTemplateBatchCustom")
    public void exportTemplateBatchCustom(
            @ApiParam(value = "业务主键List", required = true)
            @NotNull(message = "业务主键List不能为空")
            @RequestBody List<Long> primaryKeyList,
            @ApiParam(value = "表单编码", required = true)
            @NotNull(message = "表单编码不能为空")
            String formCode,
            @ApiParam(value = "文件名称", required = true)
            @NotNull(message = "文件名称不能为空")
            String fileName,
            @ApiParam("压缩包内文件名称")
            @RequestParam Map<Long, String> fileNames,
            HttpServletResponse resp) throws IOException {
        // An unnamed @RequestParam Map receives every request parameter, so fileNames also holds
        // the formCode and fileName entries next to the per-entry names.
        desExportTemplateService.exportTemplateBatchCustom(primaryKeyList, formCode, fileName, fileNames, resp);
    }

    @ApiOperation("通过模板编码导出模板数据")
    @RequestMapping("/exportTemplateByTemplateCode")
    public void exportTemplateByTemplateCode(
            @ApiParam(value = "业务主键", required = true)
            @NotNull(message = "业务主键不能为空")
            Long primaryKey,
            @ApiParam(value = "模板编码", required = true)
            @NotNull(message = "模板编码不能为空")
            String templateCode,
            HttpServletResponse resp) {
        // Same single export as exportTemplate, but it picks the template by its code instead of
        // by form code.
        desExportTemplateService.exportTemplateByTemplateCode(primaryKey, templateCode, resp);
    }

    @ApiOperation("通过模板编码导出模板数据")
    @RequestMapping("/exportTemplateCustomByTemplateCode")
    public void exportTemplateByTemplateCodeCustom(
            @ApiParam(value = "业务主键", required = true)
            @NotNull(message = "业务主键不能为空")
            Long primaryKey,
            @ApiParam(value = "模板编码", required = true)
            @NotNull(message = "模板编码不能为空")
            String templateCode,
            String fileName,
            HttpServletResponse resp) {
        // Adds an optional fileName to the template-code export; it has no validation annotation,
        // so it may be null.
        desExportTemplateService.exportTemplateByTemplateCodeCustom(primaryKey, templateCode, fileName, resp);
    }

    @ApiOperation("通过模板编码批量导出模板数据")
    @RequestMapping("/exportTemplateBatchByTemplateCode")
    public void exportTemplateBatchByTemplateCode(
            @ApiParam(value = "业务主键及模板编码List", required = true)
            @NotNull(message = "业务主键及模板编码List不能为空")
            @RequestBody List<Map<String, Object>> list,
            @ApiParam(value = "文件名称", required = true)
            @NotNull(message = "文件名称不能为空")
            String fileName, HttpServletResponse resp) throws IOException {
        // Each map in the body carries a business key together with a template code, so one zip
        // can mix templates.
        desExportTemplateService.exportZipByTemplateCode(list, fileName, resp);
    }

    @ApiOperation("通过模板编码批量导出模板数据")
    @RequestMapping("/exportTemplateBatchByTemplateCodeCustom")
    public void exportTemplateBatchByTemplateCodeCustom(
            @ApiParam(value = "业务主键及模板编码List", required = true)
            @NotNull(message = "业务主键及模板编码List不能为空")
            @RequestBody List<Map<String, Object>> list,
            @ApiParam(value = "文件名称", required = true)
            @NotNull(message = "文件名称不能为空")
            String fileName,
            @ApiParam("压缩包内文件名称")
            @RequestParam Map<Long, String> fileNames,
            HttpServletResponse resp) throws IOException {
        // As in exportTemplateBatchCustom, fileNames receives every request parameter, including
        // fileName.
        desExportTemplateService.exportTemplateBatchByTemplateCodeCustom(list, fileName, fileNames, resp);
    }

    @ApiOperation("预览SQL")
    @RequestMapping("/previewSql")
    public JsonResult previewSql(String sql) {
        // Passes the SQL text through as received and returns whatever preview the service
        // produces.
        return JsonResult.OK().data(desExportTemplateService.previewSql(sql));
    }

}
