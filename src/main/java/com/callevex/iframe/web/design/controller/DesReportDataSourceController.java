/*
 * Serves report data sources over REST under /des/desReportDataSource: a paged list filtered by
 * searchKeys, and an endpoint that links data sources to a report. Both handlers only forward
 * request values to JimuReportDbService. They return its result, or a bare OK, wrapped in
 * JsonResult.
 */
package com.callevex.iframe.web.design.controller;

import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.controller.BaseController;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.design.entity.JimuReportDb;
import com.callevex.iframe.web.design.service.JimuReportDbService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "报表数据源管理")
@RestController
@Validated
@RequestMapping("/des/desReportDataSource")
public class DesReportDataSourceController extends BaseController {
    @Autowired
    private JimuReportDbService jimuReportDbService;

    /**
     * 获取数据源列表
     */
    @GetMapping("/page")
    @ApiOperation("获取数据源列表")
    @OptLog(type = OptType.SELECT, title = "获取数据源列表")
    public JsonResult page(PageRequest pageRequest, String searchKeys) {
        // Filtering by searchKeys and paging are left entirely to selectPage, and its page object
        // is returned as data.
        PageRequest<JimuReportDb> page = jimuReportDbService.selectPage(pageRequest, searchKeys);
        return JsonResult.OK().data(page);
    }

    /**
     * 添加数据源
     */
    @PostMapping("addDataSource")
    @ApiOperation("添加数据源")
    @OptLog(type = OptType.SELECT, title = "添加数据源")
    public JsonResult addDataSource(@Validated @RequestBody JimuReportDb entity) {
        // Only the ids and jimuReportId fields of the body are passed on, though @Validated still
        // checks the whole posted JimuReportDb.
        jimuReportDbService.addDataSource(entity.getIds(), entity.getJimuReportId());
        return JsonResult.OK();
    }
}
