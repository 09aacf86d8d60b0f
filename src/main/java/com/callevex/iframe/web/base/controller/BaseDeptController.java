/*
 * Handles department requests under /base/baseDept by validating inputs, passing each call to the
 * injected BaseDeptService and wrapping its result in a JsonResult. Saving checks for a repeated
 * code before it writes. The paged query returns the same PageRequest object the service was
 * given. Every endpoint is tagged with OptLog, with an operation type and title.
 */
package com.callevex.iframe.web.base.controller;

import com.callevex.iframe.web.base.entity.BaseDept;
import com.callevex.iframe.web.base.service.BaseDeptService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.controller.BaseController;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "部门管理")
@RestController
@Validated
@RequestMapping("/base/baseDept")
public class BaseDeptController extends BaseController {
    @Autowired
    BaseDeptService baseService;

    @ApiOperation("保存")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存部门信息")
    public JsonResult<BaseDept> save(@Validated @RequestBody BaseDept entity) {
        // The duplicate check comes first, so a repeated organisation code produces an error
        // result and the service's save is never called.
        if (baseService.hasRepeat(entity)) {
            return JsonResult.ERROR("组织机构编码重复");
        }
        baseService.saveOrUpdateDept(entity);
        // The same instance handed to the service is returned, so any field the service sets on it
        // appears in the response.
        return JsonResult.OK("保存成功").data(entity);
    }

    @ApiOperation("获取部门信息")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取部门信息")
    public JsonResult<BaseDept> getById(@ApiParam(value = "部门ID", required = true) @NotNull Long deptId) {
        return JsonResult.OK().data(baseService.getById(deptId));
    }

    @ApiOperation("查询部门的树形列表")
    @GetMapping("/tree")
    @OptLog(type = OptType.SELECT, title = "查询部门的树形列表")
    public JsonResult tree(@ApiParam(value = "组织机构ID", required = true) @NotNull Long orgId) {
        return JsonResult.OK().data(baseService.tree(orgId));
    }

    @ApiOperation("获取当前登录人所在单位的部门树")
    @GetMapping("/treeWithLoginUser")
    @OptLog(type = OptType.SELECT, title = "获取当前登录人所在单位的部门树")
    public JsonResult treeWithLoginUser() {
        return JsonResult.OK().data(baseService.treeWithLoginUser());
    }

    @ApiOperation("删除当前部门及其全部子部门")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "删除当前部门及其全部子部门")
    public JsonResult deleteById(@ApiParam(value = "组织机构ID", required = true) @NotNull Long orgId,
                                 @ApiParam(value = "部门ID", required = true) @NotNull Long deptId) {
        // Both IDs are required, and whatever the service returns for the delete is passed through
        // as the data.
        return JsonResult.OK().data(baseService.deleteById(orgId, deptId));
    }

    @ApiOperation("分页查询部门列表")
    @GetMapping("/deptPage")
    @OptLog(type = OptType.SELECT, title = "分页查询部门列表")
    public JsonResult deptPage(PageRequest pageRequest,
                               @ApiParam(value = "组织机构ID", required = true) Long orgId,
                               @ApiParam("模糊搜索") String search) {
        // The service's return value is ignored and the response carries the PageRequest instance
        // itself, so the page contents are whatever the service stored on it. orgId has no
        // @NotNull here, so a missing value reaches the service as null.
        baseService.deptPage(pageRequest, orgId, search);
        return JsonResult.OK().data(pageRequest);
    }

    @ApiOperation("根据组织机构id查询部门列表")
    @GetMapping("/listByOrgId")
    @OptLog(type = OptType.SELECT, title = "根据组织机构id查询部门列表")
    public JsonResult listByOrgId(@ApiParam("组织机构ID") Long orgId) {
        return JsonResult.OK().data(baseService.listByOrgId(orgId));
    }

    @ApiOperation("查询部门的树形列表")
    @GetMapping("/getDeptTreeByFilter")
    @OptLog(type = OptType.SELECT, title = "查询部门的树形列表")
    public JsonResult getDeptTreeByFilter(Long orgId, String deptIds) {
        // Neither parameter is validated, and deptIds is handed over as one raw string, so its
        // format is decided by the service.
        return JsonResult.OK().data(baseService.getDeptTreeByFilter(orgId, deptIds));
    }
}
