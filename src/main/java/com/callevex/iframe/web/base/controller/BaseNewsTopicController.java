/*
 * Serves news topics under /news/baseNewsTopic in the same shape as the news endpoints: a topic
 * service for the records and a topic-auth service for each topic's admin purviews. getById joins
 * the two by topicId. save runs a duplicate check, then saveOrUpdate, then stores the purviews
 * under the resulting topicId. Paging works on the caller's PageRequest and returns it.
 */
package com.callevex.iframe.web.base.controller;

import com.callevex.iframe.web.base.entity.BaseNewsTopic;
import com.callevex.iframe.web.base.service.BaseNewsTopicAuthService;
import com.callevex.iframe.web.base.service.BaseNewsTopicService;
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
 * <p>
 * 栏目维护 前端控制器
 * </p>
 *
 */
@Api(tags = "栏目维护控制器")
@RestController
@Validated
@RequestMapping("/news/baseNewsTopic")
public class BaseNewsTopicController {

    @Resource
    private BaseNewsTopicService baseNewsTopicService;
    @Resource
    private BaseNewsTopicAuthService baseNewsTopicAuthService;


    @ApiOperation("获取栏目")
    @GetMapping("/getTopic")
    public JsonResult getTopic() {
        // Unlike the other endpoints, getTopic has no @OptLog and takes no parameters; the
        // service's result is returned unchanged.
        return JsonResult.OK().data(baseNewsTopicService.getTopic());
    }

    /**
     * 获取栏目维护分页
     */
    @ApiOperation("获取栏目维护分页")
    @GetMapping("/page")
    @OptLog(type = OptType.SELECT, title = "分页获取栏目维护")
    public JsonResult<PageRequest> page(PageRequest pageRequest, String search) {
        // The return value of pageBaseNewsTopic is unused; page data reaches the client only
        // through the PageRequest that is passed in and then returned.
        baseNewsTopicService.pageBaseNewsTopic(pageRequest, search);
        return JsonResult.OK().data(pageRequest);
    }

    /**
     * 获取栏目维护信息
     */
    @ApiOperation("获取栏目维护信息")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取栏目维护信息")
    public JsonResult<BaseNewsTopic> getById(@ApiParam(value = "栏目维护topicId", required = true)
                                             @NotNull(message = "栏目维护topicId不能为空") Long topicId) {
        BaseNewsTopic entity = baseNewsTopicService.getById(topicId);
        // Purviews are fetched by topicId from the auth service and set on the topic before the
        // response is built.
        entity.setAdminPurviews(baseNewsTopicAuthService.listByTopicId(topicId));
        return JsonResult.OK().data(entity);
    }

    /**
     * 保存
     */
    @ApiOperation("保存")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存栏目维护信息")
    public JsonResult<BaseNewsTopic> save(@Validated @RequestBody BaseNewsTopic entity) {
        // When hasRepeat reports a duplicate, nothing is saved and an error result is returned.
        if (baseNewsTopicService.hasRepeat(entity)) {
            return JsonResult.ERROR("栏目维护重复");
        }
        baseNewsTopicService.saveOrUpdate(entity);
        // Runs after saveOrUpdate so that getTopicId() is read from the entity once it has been
        // saved.
        baseNewsTopicAuthService.saveBatch(entity.getAdminPurviews(), entity.getTopicId());
        return JsonResult.OK("保存成功").data(entity);
    }

    /**
     * 根据topicId删除栏目维护
     */
    @ApiOperation("根据topicId删除栏目维护")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据topicId删除栏目维护")
    public JsonResult deleteById(@ApiParam(value = "栏目维护topicId", required = true)
                                 @NotNull(message = "栏目维护topicId不能为空") Long topicId) {
        // Only the topic record is removed by this endpoint; the auth service is not called.
        baseNewsTopicService.removeById(topicId);
        return JsonResult.OK();
    }
}
