/*
 * Serves REST endpoints under /des/desPageModel for page models: save, look up by id or code,
 * paged search, delete, export to a JSON file, import from JSON text, and copy. Each handler hands
 * storage to DesPageModelService and wraps the outcome in JsonResult. Save, import and copy all
 * set the embed flag to 0 before writing, and save and import reject any model whose embed flag is
 * 1. Export writes a JSON array of DesPageModel objects, the same shape import reads from
 * fileContent.
 */
package com.callevex.iframe.web.design.controller;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONObject;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.controller.BaseController;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.utils.CommonDownloadUtil;
import com.callevex.iframe.web.design.entity.DesPageModel;
import com.callevex.iframe.web.design.enums.DesCodeEnum;
import com.callevex.iframe.web.design.service.DesPageModelService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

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
 * <p>
 * 页面模型 前端控制器
 * </p>
 */
@Api(tags = "页面模型管理")
@RestController
@Validated
@RequestMapping("/des/desPageModel")
public class DesPageModelController extends BaseController {

    @Autowired
    DesPageModelService desPageModelService;

    /**
     * A model flagged built-in (embed 1) is rejected before any other check. Otherwise it is
     * marked ordinary and rejected if the service reports a duplicate name. A blank page code is
     * then replaced with a new PAGE code before saving. Unlike import, an id sent in the request
     * is passed through unchanged.
     */
    @ApiOperation("保存页面模型")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存页面模型")
    public JsonResult<?> save(@Validated @RequestBody DesPageModel entity) {
        // 内置页面不可修改
        if (entity.getEmbed() == 1) {
            return JsonResult.ERROR("内置页面[{}]不可修改", entity.getPageName());
        }
        // 普通页面
        entity.setEmbed(0);
        if (desPageModelService.hasRepeat(entity)) {
            return JsonResult.ERROR("页面名称[{}]已存在,不允许名称重复的页面名称", entity.getPageName());
        }
        // StrUtil.isBlank treats null, empty and whitespace-only codes alike, so each of them gets
        // a generated code.
        if (StrUtil.isBlank(entity.getPageCode())) {
            entity.setPageCode(DesCodeEnum.PAGE.newCode());
        }
        desPageModelService.saveEntity(entity);
        return JsonResult.OK();
    }

    @ApiOperation("获取页面模型")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取页面模型信息")
    public JsonResult<DesPageModel> getById(@ApiParam(value = "页面模型ID", required = true) @NotNull(message = "页面模型ID不能为空") Long id) {
        // The service result is passed straight to data with no null check here.
        DesPageModel entity = desPageModelService.getByPageId(id);
        return JsonResult.OK().data(entity);
    }

    @ApiOperation("获取页面模型")
    @GetMapping("/getByCode")
    @OptLog(type = OptType.SELECT, title = "获取页面模型信息")
    public JsonResult<DesPageModel> getByCode(@ApiParam(value = "页面模型ID", required = true) @NotNull(message = "页面模型编码不能为空") String pageCode) {
        // Same as getById, but keyed by the page code.
        DesPageModel entity = desPageModelService.getByPageCode(pageCode);
        return JsonResult.OK().data(entity);
    }

    @ApiOperation("分页获取模块配置列表")
    @GetMapping("/page")
    @OptLog(type = OptType.SELECT, title = "分页获取模块配置列表")
    public JsonResult<PageRequest> page(@ApiParam("模糊搜索") String searchKey, PageRequest pageRequest) {
        // Both paging and the fuzzy searchKey are handled inside pagePageModel. Spring treats the
        // unannotated searchKey as optional.
        return JsonResult.OK().data(desPageModelService.pagePageModel(pageRequest, searchKey));
    }

    @ApiOperation("根据ID删除页面配置")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据ID删除页面配置")
    public JsonResult deleteById(@ApiParam(value = "页面配置ID", required = true) @NotNull(message = "页面配置ID不能为空") Long id) {
        // The result of removeByPageId is ignored, so OK is returned unless the call throws.
        desPageModelService.removeByPageId(id);
        return JsonResult.OK();
    }


    /**
     * 导出页面模型
     */
    @GetMapping("/export")
    @ApiOperation("导出表单模型")
    @OptLog(type = OptType.EXPORT, title = "导出表单模型")
    public void export(@ApiParam(value = "表单模型ID", required = true) @NotNull(message = "表单模型ID不能为空") HttpServletResponse response, String ids) {
        // 条件查询
        List<DesPageModel> pageModelList = desPageModelService.list(new QueryWrapper<DesPageModel>().lambda()
                .in(DesPageModel::getPageId, Arrays.stream(StrUtil.splitToLong(ids, ',')).boxed().collect(Collectors.toList())));
        // ids is split on commas, so "3,7" becomes the query pageId IN (3, 7). The date, formatted
        // as yyyy-MM-dd, is used only in the file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date();
        String currentDateStr = sdf.format(currentDate);
        // 所有模型写入同一个文件,只下载一次
        if (pageModelList != null && !pageModelList.isEmpty()) {
            // All matched models go into one JSON array sent as UTF-8 bytes. When nothing matches,
            // nothing is written to the response here.
            String json = JSON.toJSONString(pageModelList);
            String fileName = "formModel-" + currentDateStr + ".json";
            CommonDownloadUtil.download(fileName, json.getBytes(StandardCharsets.UTF_8), response);
        }
    }

    /**
     * 导入页面模型
     */
    @PostMapping("/import")
    @ApiOperation("导入表单模型")
    @OptLog(type = OptType.IMPORT, title = "导入表单模型")
    public JsonResult<?> importModel(@RequestBody JSONObject file) {
        // 获取页面模型json
        String fileText = file.getStr("fileContent");
        // fileContent must hold a JSON array of objects. Each element is turned back into text and
        // parsed by fastjson into a DesPageModel.
        List<JSONObject> list = JSON.parseArray(fileText, JSONObject.class);
        List<DesPageModel> pageModels = list.stream()
                .map(object -> JSON.parseObject(object.toString(), DesPageModel.class))
                .collect(Collectors.toList());
        // 内置页面不可修改
        for (DesPageModel pageModel : pageModels) {
            // Objects.equals avoids unboxing a missing embed value. The whole batch is checked
            // before any save, so one built-in model rejects the entire import with nothing
            // written.
            if (Objects.equals(pageModel.getEmbed(), 1)) {
                return JsonResult.ERROR("内置页面[{}]不可修改", pageModel.getPageName());
            }
        }
        for (DesPageModel pageModel : pageModels) {
            // 普通页面
            pageModel.setEmbed(0);
            // 判断是否是重复页面模型
            if (!desPageModelService.isRepeat(pageModel)) {
                // When isRepeat reports false, the imported id is cleared and a fresh code
                // assigned. Otherwise the imported id and code are kept as they are for
                // saveEntity.
                pageModel.setPageId(null);
                pageModel.setPageCode(DesCodeEnum.FORM.newCode());
            }

            desPageModelService.saveEntity(pageModel);
        }
        return JsonResult.OK();
    }

    /**
     * 复制页面模型
     */
    @GetMapping("/copy")
    @ApiOperation("复制页面模型")
    @OptLog(type = OptType.OTHER, title = "复制页面模型")
    public JsonResult<DesPageModel> copyModel(@ApiParam(value = "页面模型ID", required = true) @NotNull(message = "页面模型ID不能为空") Long id) {
        DesPageModel pageModel = desPageModelService.getByPageId(id);
        // Clearing the id and assigning a new code means the copy carries neither the source's id
        // nor its code. The name gains a suffix, so "Orders" becomes "Orders_copy".
        pageModel.setPageId(null);
        pageModel.setPageName(pageModel.getPageName() + "_copy");
        // 普通页面
        pageModel.setEmbed(0);
        pageModel.setPageCode(DesCodeEnum.FORM.newCode());
        desPageModelService.saveEntity(pageModel);
        // The same object that was passed to saveEntity is returned as data.
        return JsonResult.OK().data(pageModel);
    }
}
