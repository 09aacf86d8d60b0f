/*
 * Exposes REST endpoints under /des/desReport for report configurations: a paged query, fetch by
 * id, save, delete, a dictionary sync and an unpaged list. Each endpoint delegates to
 * DesReportService. Paging is the one place where both services are used: when a group id is
 * given, the group service first expands it into child group ids, which the report query then
 * receives along with the filter entity. Save runs a duplicate check before it persists anything.
 */
package com.callevex.iframe.web.report.controller;

import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.report.entity.DesReport;
import com.callevex.iframe.web.report.service.DesReportGroupService;
import com.callevex.iframe.web.report.service.DesReportService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 报表-报表配置 接口
 *
 */
@Api(tags = "报表-报表配置控制器")
@RestController
@Validated
@RequestMapping("/des/desReport")
public class DesReportController {

    /**
     * The report service handles every endpoint; the group service is used only to expand a group
     * id during paging.
     */
    @Resource
    private DesReportService desReportService;
    @Resource
    private DesReportGroupService desReportGroupService;

    /**
     * 分页获取报表-报表配置
     *
     */
    @ApiOperation(value = "获取报表-报表配置分页")
    @GetMapping("/page")
    @OptLog(type = OptType.SELECT, title = "分页获取报表-报表配置")
    public JsonResult<PageRequest> page(PageRequest pageRequest, DesReport desReport) {

        // Starts as an empty list so that, without a group id, the service gets an empty list
        // rather than null.
        List<Long> childrenIds = new ArrayList<>();
        //如果分组Id不为空,查询子级节点数据
        if(desReport.getGroupId() != null){
        // Replaces the empty list with the child ids that the group service returns for the
        // selected group, using the flag true.
        childrenIds = desReportGroupService.getChildrenIds(desReport.getGroupId(), true);
        }

        // The return value is ignored, because the response carries pageRequest itself; the page
        // results must be written into that object by this call.
        desReportService.pageDesReport(pageRequest, desReport, childrenIds);

        // The same PageRequest bound from the query parameters goes back as data, now holding what
        // pageDesReport put into it.
        return JsonResult.OK().data(pageRequest);
    }

    /**
     * 根据reportId获取报表-报表配置信息
     *
     */
    @ApiOperation(value = "获取报表-报表配置信息")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取报表-报表配置信息")
    public JsonResult<DesReport> getById(@ApiParam(value = "报表-报表配置reportId", required = true)
                                       @NotNull(message = "报表-报表配置reportId不能为空") Long reportId) {
        // The entity is returned exactly as the service gives it, with no existence check in this
        // method.
        DesReport entity = desReportService.getById(reportId);

        return JsonResult.OK().data(entity);
    }

    /**
     * 保存报表-报表配置
     *
     */
    @ApiOperation("保存")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存报表-报表配置信息")
    public JsonResult<DesReport> save(@Validated @RequestBody DesReport entity) {

        // A duplicate is rejected with an error response before any write takes place.
        if (desReportService.hasRepeat(entity)) {
            return JsonResult.ERROR("报表-报表配置重复");
        }

        // The saved object is returned as the response data, so any values the service sets on the
        // entity during saving appear in the reply.
        desReportService.saveOrUpdateDate(entity);

        return JsonResult.OK("保存成功").data(entity);
    }

    /**
     * 根据reportId删除报表-报表配置
     *
     */
    @ApiOperation(value = "根据reportId删除报表-报表配置")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据reportId删除报表-报表配置")
    public JsonResult deleteById(@ApiParam(value = "报表-报表配置reportId", required = true)
                                        @NotNull(message = "报表-报表配置reportId不能为空") Long reportId) {
        // The removal result is not checked; OK is returned either way.
        desReportService.removeById(reportId);

        return JsonResult.OK();
    }

    /**
     * 同步系统字典数据到报表字典数据
     */
    @ApiOperation(value = "同步系统字典数据到报表字典数据")
    @GetMapping("syncDict")
    @OptLog(type = OptType.SYNC, title = "同步系统字典数据到报表字典数据")
    public JsonResult syncDict(){
        desReportService.syncDictToReport();

        return JsonResult.OK();
    }

    /**
     * 获取报表列表(不分页)
     *
     */
    @ApiOperation(value = "获取报表列表(不分页)")
    @GetMapping("/getReportList")
    @OptLog(type = OptType.SELECT, title = "获取报表列表(不分页)")
    public JsonResult<List<DesReport>> getReportList(){
        // Returns every report from the service, with no paging or filter parameters.
        return JsonResult.OK().data(desReportService.getReportList());
    }
}
