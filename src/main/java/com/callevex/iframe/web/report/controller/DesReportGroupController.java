/*
 * Exposes REST endpoints under /des/desReportGroup for report groups: a tree view, fetch by id,
 * save with a duplicate check, and deletion of a group together with its child data. Each call
 * delegates to DesReportGroupService. Groups form a hierarchy, which is why reading goes through
 * tree and deletion goes through removeAllChildById rather than a single-row delete. The report
 * controller relies on the same service to expand a group into its child ids.
 */
package com.callevex.iframe.web.report.controller;

import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.report.entity.DesReportGroup;
import com.callevex.iframe.web.report.service.DesReportGroupService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.annotation.Resource;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 报表-报表分组 接口
 *
 */
@Api(tags = "报表-报表分组控制器")
@RestController
@Validated
@RequestMapping("/des/desReportGroup")
public class DesReportGroupController {

    @Resource
    private DesReportGroupService desReportGroupService;

    /**
    * 获取报表-报表分组树形
    */
    @ApiOperation(value = "获取报表-报表分组树形")
    @GetMapping("/tree")
    @OptLog(type = OptType.SELECT, title = "获取报表-报表分组树形")
    public JsonResult tree() {

        // Uses a raw JsonResult because this method does not declare the type of the tree data the
        // service returns.
        return JsonResult.OK().data(desReportGroupService.tree());
    }

    /**
    * 根据groupId获取报表-报表分组信息
    */
    @ApiOperation(value = "获取报表-报表分组信息")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取报表-报表分组信息")
    public JsonResult<DesReportGroup> getById(@ApiParam(value = "报表-报表分组groupId", required = true)
                                        @NotNull(message = "报表-报表分组groupId不能为空") Long groupId) {
        DesReportGroup entity = desReportGroupService.getById(groupId);

        return JsonResult.OK().data(entity);
    }

    /**
    * 保存报表-报表分组
    */
    @ApiOperation("保存")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存报表-报表分组信息")
    public JsonResult<DesReportGroup> save(@Validated @RequestBody DesReportGroup entity) {

      // A repeated group is rejected with an error response before anything is saved.
      if (desReportGroupService.hasRepeat(entity)) {
        return JsonResult.ERROR("报表-报表分组重复");
      }

      // Unlike the report controller, this calls saveOrUpdate directly; the same entity object is
      // then returned as the response data.
      desReportGroupService.saveOrUpdate(entity);

      return JsonResult.OK("保存成功").data(entity);
    }

    /**
    * 根据groupId删除报表-报表分组及其子数据
    */
    @ApiOperation(value = "根据groupId删除报表-报表分组及其子数据")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据groupId删除报表-报表分组及其子数据")
    public JsonResult deleteById(@ApiParam(value = "报表-报表分组groupId", required = true)
                                        @NotNull(message = "报表-报表分组groupId不能为空") Long groupId) {

        // Removes the group and its child data in a single service call; like the report
        // controller's delete, it is reached by GET.
        desReportGroupService.removeAllChildById(groupId);

        return JsonResult.OK();
    }

}
