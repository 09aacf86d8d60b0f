/*
 * Exposes HTTP endpoints for paging, reading, saving and deleting notification parameter records,
 * each handing straight off to BaseNotifyObjService and wrapping the outcome in a JsonResult. Each
 * handler carries an OptLog tag with an operation type and title, and the class-level @Validated
 * lets Spring enforce the @NotNull checks on plain request parameters before a handler body runs.
 */
package com.callevex.iframe.web.base.controller;

import com.callevex.iframe.web.base.entity.BaseNotifyObj;
import com.callevex.iframe.web.base.service.BaseNotifyObjService;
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

@Api(tags = "通知参数控制器")
@RestController
@Validated
@RequestMapping("/base/baseNotifyObj")
public class BaseNotifyObjController {

    @Resource
    private BaseNotifyObjService baseNotifyObjService;


    @ApiOperation("获取通知参数分页")
    @GetMapping("/page")
    @OptLog(type = OptType.SELECT, title = "分页获取通知参数")
    public JsonResult<PageRequest> page(PageRequest pageRequest, BaseNotifyObj baseNotifyObj) {
        baseNotifyObjService.pageBaseNotifyObj(pageRequest, baseNotifyObj);
        return JsonResult.OK().data(pageRequest);
    }

    @ApiOperation("获取通知参数信息")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取通知参数信息")
    public JsonResult<BaseNotifyObj> getById(@ApiParam(value = "通知参数notifyObjId", required = true) @NotNull(message = "通知参数notifyObjId不能为空") Long notifyObjId) {
        BaseNotifyObj entity = baseNotifyObjService.getById(notifyObjId);
        return JsonResult.OK().data(entity);
    }

    @ApiOperation("保存")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存通知参数信息")
    public JsonResult<BaseNotifyObj> save(@Validated @RequestBody BaseNotifyObj entity) {
        if (baseNotifyObjService.hasRepeat(entity)) return JsonResult.ERROR("通知参数重复");
        baseNotifyObjService.saveOrUpdate(entity);
        return JsonResult.OK("保存成功").data(entity);
    }

    @ApiOperation("根据notifyObjId删除通知参数")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据notifyObjId删除通知参数")
    public JsonResult deleteById(@ApiParam(value = "通知参数notifyObjId", required = true) @NotNull(message = "通知参数notifyObjId不能为空") Long notifyObjId) {
        baseNotifyObjService.removeById(notifyObjId);
        return JsonResult.OK();
    }


}
