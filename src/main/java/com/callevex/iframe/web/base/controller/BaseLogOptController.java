/*
 * Exposes REST endpoints under /base/baseLogOpt to page through operation log records, read one
 * record and clear old records. Each handler passes its request parameters straight to the
 * injected BaseLogOptService and wraps what comes back in a JsonResult, so any filtering, lookup
 * and deletion happens in that service.
 */
package com.callevex.iframe.web.base.controller;

import com.callevex.iframe.web.base.service.BaseLogOptService;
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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "操作日志")
@RestController
@Validated
@RequestMapping("/base/baseLogOpt")
public class BaseLogOptController extends BaseController {

    @Autowired
    BaseLogOptService logOptService;

    /**
     * 分页查询操作日志
     */
    @ApiOperation("分页查询操作日志")
    @GetMapping("/page")
    public JsonResult page(PageRequest pageRequest, @ApiParam("模糊搜索用户名") String search,
                           @ApiParam("开始时间") String startTime,
                           @ApiParam("结束时间") String endTime,
                           @ApiParam("操作类型") OptType type) {
        // Every filter is optional and arrives as null when the query string omits it, and the
        // values are forwarded unchanged to pageLoginLog.
        return JsonResult.OK().data(logOptService.pageLoginLog(pageRequest, search, startTime, endTime, type));
    }

    /**
     * 获取日志详细信息
     *
     * @param id 操作日志id
     * @return JsonResult
     */
    @ApiOperation("获取日志详细信息")
    @GetMapping("/getById")
    public JsonResult get(@ApiParam(value = "日志ID", required = true) @NotNull Long id) {
        // A missing id fails the @NotNull check and is rejected before getExceptUpdate is called.
        return JsonResult.OK().data(logOptService.getExceptUpdate(id));
    }

    /**
     * 清除日志
     *
     * @param daysBefore 清除指定天数前的日志
     * @return JsonResult
     */
    @ApiOperation(value = "清除日志", notes = "清除指定天数之前的日志,如未指定则清除全部日志")
    @GetMapping("/clearLog")
    @OptLog(type = OptType.DELETE, title = "清除日志")
    public JsonResult clearLog(@ApiParam("多少天前的日志") Integer daysBefore) {
        // daysBefore may be null, and according to the operation notes a null value clears every
        // log instead of only those older than the given number of days.
        logOptService.clearLog(daysBefore);
        return JsonResult.OK();
    }
}
