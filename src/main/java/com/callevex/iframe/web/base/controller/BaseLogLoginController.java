/*
 * Endpoints for paging and clearing login log records under /base/baseLogLogin. Each one delegates
 * straight to BaseLogLoginService and carries OptLog, so every call is also written to the
 * operation log.
 */
package com.callevex.iframe.web.base.controller;

import com.callevex.iframe.web.base.service.BaseLogLoginService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.controller.BaseController;
import com.callevex.iframe.web.common.embed.dict.LoginType;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 系统登录日志 控制器
 * </p>
 */
@Api(tags = "登录日志")
@RestController
@Validated
@RequestMapping("/base/baseLogLogin")
public class BaseLogLoginController extends BaseController {

    @Autowired
    BaseLogLoginService logLoginService;

    @ApiOperation(value = "分页查询登录日志")
    @GetMapping("/page")
    @OptLog(type = OptType.SELECT, title = "分页查询登录日志")
    public JsonResult page(PageRequest pageRequest,
                           @ApiParam("登录日志类型") LoginType loginType,
                           @ApiParam("模糊搜索用户名") String search) {
        // The service takes search before loginType, the reverse of this method's parameter order.
        return JsonResult.OK().data(logLoginService.pageLoginLog(pageRequest, search, loginType));
    }


    @ApiOperation(value = "清除登录日志", notes = "清除指定天数之前的日志,如未指定则清除全部日志")
    @GetMapping("/clearLog")
    @OptLog(type = OptType.DELETE, title = "清除登录日志")
    public JsonResult clearLog(@ApiParam("多少天前的日志") Integer daysBefore) {
        logLoginService.clearLog(daysBefore);
        return JsonResult.OK();
    }


}
