/*
 * Serves notification messages held per user over HTTP: paged search, fetch, save and delete, plus
 * marking one or all messages as read and counting unread ones. Every handler delegates to
 * BaseNotifyUserService and returns its result in a JsonResult, so filtering, duplicate rules and
 * read-state changes are decided there. Class-level @Validated lets the @NotNull rules on
 * notifyUserId and userId reject missing values before any service call.
 */
package com.callevex.iframe.web.base.controller;

import com.callevex.iframe.web.base.entity.BaseNotifyUser;
import com.callevex.iframe.web.base.service.BaseNotifyUserService;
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

@Api(tags = "通知消息控制器")
@RestController
@Validated
@RequestMapping("/base/baseNotifyUser")
public class BaseNotifyUserController {

    @Resource
    private BaseNotifyUserService baseNotifyUserService;


    @ApiOperation("获取通知消息分页")
    @GetMapping("/page")
    @OptLog(type = OptType.SELECT, title = "分页获取通知消息")
    public JsonResult<PageRequest> page(PageRequest pageRequest, String searchKey, Integer readed, Long userId) {
        baseNotifyUserService.pageBaseNotifyUser(pageRequest, searchKey, readed, userId);
        return JsonResult.OK().data(pageRequest);
    }

    @ApiOperation("获取通知消息信息")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取通知消息信息")
    public JsonResult<BaseNotifyUser> getById(@ApiParam(value = "通知消息notifyUserId", required = true) @NotNull(message = "通知消息notifyUserId不能为空") Long notifyUserId) {
        BaseNotifyUser entity = baseNotifyUserService.getById(notifyUserId);
        return JsonResult.OK().data(entity);
    }

    @ApiOperation("保存")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存通知消息信息")
    public JsonResult<BaseNotifyUser> save(@Validated @RequestBody BaseNotifyUser entity) {
        if (baseNotifyUserService.hasRepeat(entity)) return JsonResult.ERROR("通知消息重复");
        baseNotifyUserService.saveOrUpdate(entity);
        return JsonResult.OK("保存成功").data(entity);
    }

    @ApiOperation("根据notifyUserId删除通知消息")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据notifyUserId删除通知消息")
    public JsonResult deleteById(@ApiParam(value = "通知消息notifyUserId", required = true) @NotNull(message = "通知消息notifyUserId不能为空") Long notifyUserId) {
        baseNotifyUserService.removeById(notifyUserId);
        return JsonResult.OK();
    }

    @ApiOperation("通过notifyUserId设置成已读状态")
    @GetMapping("/markRead")
    @OptLog(type = OptType.SAVE, title = "通过notifyUserId设置成已读状态")
    public JsonResult markRead(@ApiParam(value = "通知消息notifyUserId", required = true) @NotNull(message = "通知消息notifyUserId不能为空") Long notifyUserId) {
        BaseNotifyUser baseNotifyUser = baseNotifyUserService.markRead(notifyUserId);
        return JsonResult.OK().data(baseNotifyUser);
    }

    @ApiOperation("通过userId把该用户的所有通知消息设置成已读状态")
    @GetMapping("/allMarkRead")
    @OptLog(type = OptType.SAVE, title = "通过userId把该用户的所有通知消息设置成已读状态")
    public JsonResult allMarkRead(@ApiParam(value = "用户Id", required = true) @NotNull(message = "用户Id不能为空") Long userId) {

        return JsonResult.OK().data(baseNotifyUserService.allRead(userId));
    }

    @ApiOperation("通过userId查询未读消息个数")
    @GetMapping("/getUnreadCount")
    @OptLog(type = OptType.SELECT, title = "通过userId查询未读消息个数")
    public JsonResult getUnreadCount(@ApiParam(value = "用户Id", required = true) @NotNull(message = "用户Id不能为空") Long userId) {

        return JsonResult.OK().data(baseNotifyUserService.getUnreadCount(userId));
    }
}
