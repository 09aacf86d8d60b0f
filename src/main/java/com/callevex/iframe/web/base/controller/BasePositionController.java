/*
 * Manages job positions over HTTP: paged and filtered listing, fetching one position, saving,
 * deleting, and listing all positions. Writes go through BasePositionService, and after each
 * successful save or delete the translation cache group for positions is reloaded, so cached
 * position data reflects the change. Deleting a position also removes the user-position link rows
 * that point at it, inside a single transaction.
 */
package com.callevex.iframe.web.base.controller;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.callevex.iframe.web.base.entity.BasePosition;
import com.callevex.iframe.web.base.entity.BaseUserPosition;
import com.callevex.iframe.web.base.service.BasePositionService;
import com.callevex.iframe.web.base.service.BaseTransCacheServiceProvider;
import com.callevex.iframe.web.base.service.BaseUserPositionService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.config.trans.EasyTransDicCacheService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "岗位管理控制器")
@RestController
@Validated
@RequestMapping("/base/basePosition")
public class BasePositionController {

    @Resource
    private BasePositionService basePositionService;

    @Autowired
    private BaseUserPositionService userPositionService;

    /**
     * Used only to reload the GROUP_BASE_POSITION translation cache after writes.
     */
    @Autowired
    private EasyTransDicCacheService easyTransDicCacheService;

    @ApiOperation("获取岗位管理分页")
    @GetMapping("/page")
    @OptLog(type = OptType.SELECT, title = "分页获取岗位管理")
    public JsonResult<PageRequest> page(PageRequest pageRequest, @ApiParam("模糊搜索岗位编码岗位名称") String search) {
        basePositionService.pageBasePosition(pageRequest, search);
        return JsonResult.OK().data(pageRequest);
    }

    @ApiOperation("获取岗位管理列表")
    @GetMapping("/getPositionList")
    @OptLog(type = OptType.SELECT, title = "获取岗位管理列表")
    public JsonResult<List<BasePosition>> getPositionList(PageRequest pageRequest, @ApiParam("机构") Long orgId) {
        return JsonResult.OK().data(basePositionService.getPositionList(pageRequest, orgId));
    }

    @ApiOperation("获取岗位管理信息")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取岗位管理信息")
    public JsonResult<BasePosition> getById(@ApiParam(value = "岗位管理positionId", required = true) @NotNull(message = "岗位管理positionId不能为空") Long positionId) {
        BasePosition entity = basePositionService.getById(positionId);
        return JsonResult.OK().data(entity);
    }

    @ApiOperation("保存")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存岗位管理信息")
    public JsonResult<BasePosition> save(@Validated @RequestBody BasePosition entity) {
        // A duplicate stops the request before saveOrUpdate runs, so the cache reload below
        // happens only after an actual write.
        if (basePositionService.hasRepeat(entity)) return JsonResult.ERROR("岗位管理重复");
        basePositionService.saveOrUpdate(entity);
        // The reload comes after saveOrUpdate, so the reloaded position group already includes the
        // saved row.
        easyTransDicCacheService.reloadGroupTransCache(BaseTransCacheServiceProvider.GROUP_BASE_POSITION);
        return JsonResult.OK("保存成功").data(entity);
    }

    @ApiOperation("根据positionId删除岗位管理")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据positionId删除岗位管理")
    @Transactional(rollbackFor = Exception.class)
    public JsonResult deleteById(@ApiParam(value = "岗位管理positionId", required = true) @NotNull(message = "岗位管理positionId不能为空") Long positionId) {
        basePositionService.removeById(positionId);
        // 删除用户岗位中间表数据
        List<BaseUserPosition> userPositions = userPositionService.getBaseMapper().selectList(new LambdaQueryWrapper<BaseUserPosition>()
                .eq(ObjectUtil.isNotEmpty(positionId), BaseUserPosition::getPositionId, positionId));
        // When no user holds this position, the batch delete is skipped and so is never given an
        // empty id list.
        if (userPositions.size() > 0) {
            // Links are removed by their own userPositionId keys, collected from the rows just
            // selected.
            List<Long> idList = userPositions.stream().map(x -> x.getUserPositionId()).collect(Collectors.toList());
            userPositionService.getBaseMapper().deleteBatchIds(idList);
        }
        // The cache is reloaded after both deletions, so the removed position is dropped from the
        // cached group.
        easyTransDicCacheService.reloadGroupTransCache(BaseTransCacheServiceProvider.GROUP_BASE_POSITION);
        return JsonResult.OK();
    }

    @ApiOperation("获取所有岗位管理")
    @GetMapping("getAll")
    @OptLog(type = OptType.SELECT, title = "获取所有岗位管理")
    public JsonResult getAll() {
        List<BasePosition> all = basePositionService.getAll();
        return JsonResult.OK().data(all);
    }

    @ApiOperation("获取岗位管理分页")
    @GetMapping("/getPositionPageByFilter")
    @OptLog(type = OptType.SELECT, title = "分页获取岗位管理")
    public JsonResult<PageRequest> getPositionPageByFilter(PageRequest pageRequest, Long orgId, String positionIds) {
        basePositionService.getPositionPageByFilter(pageRequest, orgId, positionIds);
        return JsonResult.OK().data(pageRequest);
    }

}
