/*
 * Exposes HTTP endpoints for paging, reading, saving and deleting user-position records. Each
 * handler passes its call straight to BaseUserPositionService and wraps the outcome in a
 * JsonResult, and each carries an OptLog tag with an operation type and title. The class-level
 * Validated annotation has Spring check the NotNull constraints on method parameters before a
 * handler body runs. The save handler also validates its request body and rejects duplicates
 * before anything is written.
 */
package com.callevex.iframe.web.base.controller;

import com.callevex.iframe.web.base.entity.BaseUserPosition;
import com.callevex.iframe.web.base.service.BaseUserPositionService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;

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
 * @Description 控制器
 */
@Api(tags = {"用户岗位管理控制器"})
@RestController
@Validated
@RequestMapping("/sdd/baseUserPosition")
public class BaseUserPositionController {

    @Resource
    private BaseUserPositionService baseUserPositionService;

    @ApiOperation(value = "获取用户岗位管理分页")
    @GetMapping("/page")
    @OptLog(type = OptType.SELECT, title = "分页获取用户岗位管理")
    public JsonResult<PageRequest> page(PageRequest pageRequest) {
        // The service's return value is ignored and the response data is the same pageRequest
        // object passed in, so paged results reach the client only through what the service sets
        // on that object.
        baseUserPositionService.pageBaseUserPosition(pageRequest);
        return JsonResult.OK().data(pageRequest);
    }

    @ApiOperation(value = "获取用户岗位管理信息")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取用户岗位管理信息")
    public JsonResult<BaseUserPosition> getById(@NotNull(message = "用户岗位管理userPositionId不能为空")
                                             @ApiParam(value = "用户岗位管理userPositionId", required = true) Long userPositionId) {
        BaseUserPosition entity = baseUserPositionService.getById(userPositionId);
        return JsonResult.OK().data(entity);
    }


    @ApiOperation(value = "保存")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存用户岗位管理信息")
    public JsonResult<BaseUserPosition> save(@Validated @RequestBody BaseUserPosition entity) {
        // The duplicate check runs before saveOrUpdate, so a repeated record gets an error reply
        // and nothing is written.
        if (baseUserPositionService.hasRepeat(entity)) {
            return JsonResult.ERROR("用户岗位管理重复");
        }
        baseUserPositionService.saveOrUpdate(entity);
        return JsonResult.OK("保存成功").data(entity);
    }


    // Deletion is mapped to GET, and the result of removeById is not inspected, so the reply is OK
    // unless the call throws.
    @ApiOperation(value = "根据userPositionId删除用户岗位管理")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据userPositionId删除用户岗位管理")
    public JsonResult deleteById(@NotNull(message = "用户岗位管理userPositionId不能为空")
                                     @ApiParam(value = "用户岗位管理userPositionId", required = true) Long userPositionId) {
        baseUserPositionService.removeById(userPositionId);
        return JsonResult.OK();
    }
}
