/*
 * REST endpoints for a tree of workflow directories: one returns the whole tree, one returns a
 * single node by dirId, one saves a node after a duplicate check, and one deletes a node together
 * with its child data. Each endpoint hands the work to WfDirectoryService and wraps the result in
 * a JsonResult. The @OptLog on each endpoint tags the call with an operation type and title.
 */
package com.callevex.iframe.web.workflow.controller;

import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.workflow.entity.WfDirectory;
import com.callevex.iframe.web.workflow.service.WfDirectoryService;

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

@Api(tags = "流程目录-树控制器")
@RestController
@Validated
@RequestMapping("/workflow/wfDirectory")
public class WfDirectoryController {
    @Resource
    private WfDirectoryService wfDirectoryService;

    @ApiOperation("获取流程目录-树树形")
    @GetMapping("/tree")
    @OptLog(type = OptType.SELECT, title = "获取流程目录-树树形")
    public JsonResult tree() {
        // The tree structure is built entirely by the service; the controller only wraps it.
        return JsonResult.OK().data(wfDirectoryService.tree());
    }

    /**
     * 根据dirId获取详情
     */
    @ApiOperation("获取流程目录-树信息")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取流程目录-树信息")
    public JsonResult<WfDirectory> getById(@ApiParam(value = "流程目录-树dirId", required = true) @NotNull(message = "流程目录-树dirId不能为空") Long dirId) {
        // The class-level @Validated makes the @NotNull on dirId take effect, so a request without
        // dirId is rejected before the service is called.
        WfDirectory entity = wfDirectoryService.getById(dirId);
        return JsonResult.OK().data(entity);
    }

    /**
     * 保存数据
     */
    @ApiOperation("保存")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存流程目录-树信息")
    public JsonResult<WfDirectory> save(@Validated @RequestBody WfDirectory entity) {
        // The duplicate check runs before saveOrUpdate, so a repeated entry returns an error and
        // nothing is written.
        if (wfDirectoryService.hasRepeat(entity)) {
            return JsonResult.ERROR("流程目录-树重复");
        }
        // The same entity object goes back in the response, so whatever the save assigns to it is
        // visible to the caller.
        wfDirectoryService.saveOrUpdate(entity);
        return JsonResult.OK("保存成功").data(entity);
    }



    @ApiOperation("根据dirId删除流程目录-树及其子数据")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据dirId删除流程目录-树及其子数据")
    public JsonResult deleteById(@ApiParam(value = "流程目录-树dirId", required = true) @NotNull(message = "流程目录-树dirId不能为空") Long dirId) {
        // Removing the node and its children is one service call, and the success result carries
        // no data.
        wfDirectoryService.removeAllChildById(dirId);
        return JsonResult.OK();
    }



}
