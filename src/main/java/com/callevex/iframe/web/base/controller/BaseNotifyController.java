/*
 * Serves notification settings under /base/baseNotify. Paging, lookup, save, delete and an enabled
 * toggle are all delegated to the notify service. Only the paging endpoint also uses dictionary
 * items: it turns an optional model-group value into the values of the related items in the
 * DesModelGroup dictionary and passes them to the notify service as a filter. Save rejects
 * duplicates before calling saveOrUpdate.
 */
package com.callevex.iframe.web.base.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.callevex.iframe.web.base.entity.BaseDictItem;
import com.callevex.iframe.web.base.entity.BaseNotify;
import com.callevex.iframe.web.base.service.BaseDictItemService;
import com.callevex.iframe.web.base.service.BaseNotifyService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 通知管理 前端控制器
 * </p>
 *
 */
@Api(tags = "通知管理控制器")
@RestController
@Validated
@RequestMapping("/base/baseNotify")
public class BaseNotifyController  {


    @Resource
    private BaseNotifyService baseNotifyService;

    @Autowired
    private BaseDictItemService baseDictItemService;
    /**
     * 获取通知管理分页
     */
    @ApiOperation("获取通知管理分页")
    @GetMapping("/page")
    @OptLog(type = OptType.SELECT, title = "分页获取通知管理")
    public JsonResult<PageRequest> page(PageRequest pageRequest,
                                        @ApiParam("模糊搜索") String searchKey,
                                        @ApiParam("模型分组id") String modelGroup
    ) {
        // All DesModelGroup items are loaded up front, even when no modelGroup is given, so the
        // id-to-value lookup below searches this one list instead of querying once per id.
        List<BaseDictItem> srcList = baseDictItemService.list(new QueryWrapper<BaseDictItem>().lambda()
                .eq(BaseDictItem::getDictCode, "DesModelGroup"));
        // Stays empty when modelGroup is null or empty, and that empty list is then what the
        // service receives.
        List<String> childrenValues = new ArrayList<>();
        // StrUtil.isNotEmpty treats both null and the empty string as absent.
        if (StrUtil.isNotEmpty(modelGroup)) {
            // Finds the DesModelGroup dictionary item whose value equals modelGroup; getOne
            // expects at most one match.
            BaseDictItem dictItem = baseDictItemService.getOne(new QueryWrapper<BaseDictItem>().lambda()
                    .eq(BaseDictItem::getDictCode, "DesModelGroup")
                    .eq(BaseDictItem::getValue, modelGroup));
            // getChildrenIds is called with the item's id and the true flag, and each id it
            // returns is mapped back to its value by searching srcList. For example, if it returns
            // ids 11 and 12 and those items in srcList have values A and B, the filter becomes [A,
            // B]. Every returned id must be in srcList, or get() throws NoSuchElementException.
            childrenValues = baseDictItemService.getChildrenIds(dictItem.getDictItemId(), true).stream()
                    .map(dictItemId -> srcList.stream().filter(item -> item.getDictItemId().equals(dictItemId)).findFirst().get())
                    .map(BaseDictItem::getValue)
                    .collect(Collectors.toList());
        }
        // The service receives the collected values as its filter and works on pageRequest, which
        // is then returned as the response data.
        baseNotifyService.pageBaseNotify(pageRequest, searchKey, childrenValues);
        return JsonResult.OK().data(pageRequest);
    }

    /**
     * 获取通知管理信息
     */
    @ApiOperation("获取通知管理信息")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取通知管理信息")
    public JsonResult<BaseNotify> getById(@ApiParam(value = "通知管理notifyId", required = true)
                                          @NotNull(message = "通知管理notifyId不能为空") Long notifyId) {
        // Returned as the service gives it, with nothing else attached.
        BaseNotify entity = baseNotifyService.getById(notifyId);
        return JsonResult.OK().data(entity);
    }

    /**
     * 保存
     */
    @ApiOperation("保存")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存通知管理信息")
    public JsonResult<BaseNotify> save(@Validated @RequestBody BaseNotify entity) {
        // When hasRepeat reports a duplicate, an error is returned before any write.
        if (baseNotifyService.hasRepeat(entity)) {
            return JsonResult.ERROR("通知管理重复");
        }
        // Only reached for a non-duplicate; the response echoes the saved entity.
        baseNotifyService.saveOrUpdate(entity);
        return JsonResult.OK("保存成功").data(entity);
    }

    /**
     * 根据notifyId删除通知管理
     */
    @ApiOperation("根据notifyId删除通知管理")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据notifyId删除通知管理")
    public JsonResult deleteById(@ApiParam(value = "通知管理notifyId", required = true)
                                 @NotNull(message = "通知管理notifyId不能为空") Long notifyId) {
        // Removes the record by id and returns a bare OK with no data.
        baseNotifyService.removeById(notifyId);
        return JsonResult.OK();
    }

    /**
     * 改变通知配置启用状态
     */
    @ApiOperation("改变通知配置启用状态")
    @GetMapping("/changeNotifyEnabled")
    @OptLog(type = OptType.UPDATE, title = "改变通知配置启用状态")
    public JsonResult changeNotifyEnabled(@ApiParam(value = "通知管理notifyId", required = true)
                                          @NotNull(message = "通知管理notifyId不能为空") Long notifyId) {
        // The response data is whatever changeNotifyEnabled returns, not a fixed message.
        return JsonResult.OK().data(baseNotifyService.changeNotifyEnabled(notifyId));
    }
}
