/*
 * Serves news items under /news/baseNews, pairing the news service with a second service that
 * holds each item's admin purview list. Reading one item and saving touch both services. getById
 * loads the item and then attaches its purviews; save checks for a duplicate, saves or updates the
 * item, then stores the purviews under the item's id. The paging endpoints let the service work on
 * the caller's PageRequest and return that same object. Publish-status changes and deletion are
 * GET endpoints that take request parameters.
 */
package com.callevex.iframe.web.base.controller;

import com.callevex.iframe.web.base.entity.BaseNews;
import com.callevex.iframe.web.base.service.BaseNewsAuthService;
import com.callevex.iframe.web.base.service.BaseNewsService;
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
 * 信息发布 前端控制器
 * </p>
 *
 */
@Api(tags = "信息发布控制器")
@RestController
@Validated
@RequestMapping("/news/baseNews")
public class BaseNewsController {

    @Resource
    private BaseNewsService baseNewsService;
    @Resource
    private BaseNewsAuthService baseNewsAuthService;

    @ApiOperation("查询已发布的新闻")
    @GetMapping("/listByPublish")
    @OptLog(type = OptType.SAVE, title = "查询已发布的新闻")
    public JsonResult<BaseNews> listByPublish() {
        // Returns the service's list of published items wrapped as is.
        return JsonResult.OK().data(baseNewsService.listByPublish());
    }

    @ApiOperation("信息发布保存")
    @GetMapping("/updateStatusById")
    @OptLog(type = OptType.SAVE, title = "信息发布保存")
    public JsonResult<BaseNews> updateStatusById(String newsIds, Integer publishStatus) {
        baseNewsService.updateStatusById(newsIds, publishStatus);
        // The message depends only on publishStatus: 1 gives the publish-success text and any
        // other value gives the cancel text. The status change itself has already been made by the
        // service call above.
        return JsonResult.OK(publishStatus == 1 ? "发布成功" : "取消发布成功");
    }

    /**
     * 获取信息发布分页
     */
    @ApiOperation("获取信息发布分页")
    @GetMapping("/page")
    @OptLog(type = OptType.SELECT, title = "分页获取信息发布")
    public JsonResult<PageRequest> page(PageRequest pageRequest, String search, Long topicId) {
        // The service's return value is ignored and the PageRequest passed in is what gets
        // returned, so page data reaches the client only through changes the service makes to that
        // object.
        baseNewsService.pageBaseNews(pageRequest, search, topicId);
        return JsonResult.OK().data(pageRequest);
    }

    /**
     * 分页查询已发布的信息
     */
    @ApiOperation("分页查询已发布的信息")
    @GetMapping("/pagePublishNews")
    @OptLog(type = OptType.SELECT, title = "分页查询已发布的信息")
    public JsonResult<PageRequest> pagePublishNews(PageRequest pageRequest, String search, Long topicId) {
        // Same pattern as page, but through pagePublishNews, so again only the passed-in
        // PageRequest carries the results.
        baseNewsService.pagePublishNews(pageRequest, search, topicId);
        return JsonResult.OK().data(pageRequest);
    }


    /**
     * 获取信息发布信息
     */
    @ApiOperation("获取信息发布信息")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取信息发布信息")
    public JsonResult<BaseNews> getById(@ApiParam(value = "信息发布newsId", required = true)
                                        @NotNull(message = "信息发布newsId不能为空") Long newsId, Boolean browseFlag) {
        // browseFlag has no constraint, so it may be null; it is passed through untouched.
        BaseNews entity = baseNewsService.getById(newsId, browseFlag);
        // Purviews are loaded separately by newsId and set on the entity, so the response combines
        // data from both services.
        entity.setAdminPurviews(baseNewsAuthService.listByNewsId(newsId));
        return JsonResult.OK().data(entity);
    }

    /**
     * 保存
     */
    @ApiOperation("保存")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存信息发布信息")
    public JsonResult<BaseNews> save(@Validated @RequestBody BaseNews entity) {
        // When hasRepeat reports a duplicate, an error result is returned before anything is
        // written.
        if (baseNewsService.hasRepeat(entity)) {
            return JsonResult.ERROR("信息发布重复");
        }
        // The item is saved before the purviews so that entity.getNewsId() on the next line is
        // read after saveOrUpdate, which is where a new item would get its id.
        baseNewsService.saveOrUpdate(entity);
        // The purview list from the request body is stored against the item's id, and the response
        // then echoes the saved entity.
        baseNewsAuthService.saveBatch(entity.getAdminPurviews(), entity.getNewsId());
        return JsonResult.OK("保存成功").data(entity);
    }

    /**
     * 根据newsId删除信息发布
     */
    @ApiOperation("根据newsId删除信息发布")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据newsId删除信息发布")
    public JsonResult deleteById(@ApiParam(value = "信息发布newsId", required = true)
                                 @NotNull(message = "信息发布newsId不能为空") Long newsId) {
        // Only the news record is removed here; this endpoint makes no call to the purview
        // service.
        baseNewsService.removeById(newsId);
        return JsonResult.OK();
    }
}
