/*
 * Exposes REST endpoints under /report for deleting, adding and paging stored UReport report
 * definitions. Each endpoint delegates to DesUreportXmlService and records an operation log entry
 * through OptLog. Paging can be narrowed to a report group, whose dictionary subtree is expanded
 * through BaseDictService before the query runs.
 */
package com.callevex.iframe.web.report.controller;

import cn.hutool.core.util.StrUtil;

import com.callevex.iframe.web.base.entity.BaseDict;
import com.callevex.iframe.web.base.service.BaseDictService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.report.entity.DesUreportXml;
import com.callevex.iframe.web.report.service.DesUreportXmlService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "报表管理")
@RestController
@RequestMapping("/report")
public class ReportController {
    private static final Logger log = LoggerFactory.getLogger(ReportController.class);

    @Autowired
    DesUreportXmlService desUreportXmlService;

    @Autowired
    BaseDictService baseDictService;

    @ApiOperation("根据ID删除报表")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据ID删除报表")
    public JsonResult deleteById(@ApiParam(value = "报表ID", required = true) @NotNull(message = "报表ID不能为空") Long xmlId) {
        // The ID arrives as a query parameter. Any exception from the service propagates to the
        // caller, unlike in add.
        desUreportXmlService.removeByUreportXmlId(xmlId);
        return JsonResult.OK("删除成功");
    }

    @ApiOperation("添加报表")
    @PostMapping("/add")
    @OptLog(type = OptType.SAVE, title = "添加报表")
    public JsonResult<?> add(@RequestBody DesUreportXml desUreportXml) {
        // Every exception is caught here, logged with its stack trace and returned as an error
        // result. The result text ends with the exception message, which reads "null" when the
        // exception has none.
        try {
            desUreportXmlService.saveUreportXml(desUreportXml);
            return JsonResult.OK("保存成功");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("保存报表失败，原因是：" + e.getMessage());
        }
    }

    @ApiOperation("分页获取报表列表")
    @GetMapping("/page")
    @OptLog(type = OptType.SELECT, title = "分页获取报表列表")
    public JsonResult page(PageRequest pageRequest, @ApiParam("模糊搜索") String search,
                           @ApiParam("模型分组id") String modelGroup) {
        // This is the same DesReportGroup dictionary that DesUreportXml uses to translate its
        // modelGroup. It is fetched even when no group filter is given.
        BaseDict baseDict = baseDictService.getDictByCode("DesReportGroup");
        List<String> childrenValues = new ArrayList<>();
        // When modelGroup is null or empty, the list stays empty and is passed on as is. Otherwise
        // the group's child values, obtained with the flag true, are handed to the service.
        if (StrUtil.isNotEmpty(modelGroup)) {
            childrenValues = baseDict.getChildrenValues(modelGroup, true);
        }
        return JsonResult.OK().data(desUreportXmlService.pageUreportXml(pageRequest, search, childrenValues));
    }

}
