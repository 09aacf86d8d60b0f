/*
 * REST endpoints for homepage components: paging, listing, reading by id, saving with a duplicate
 * check and deleting by id. Each endpoint delegates to BaseHomepageCompoService and wraps the
 * outcome in a JsonResult, and every one is recorded through OptLog with its operation type.
 */
package com.callevex.iframe.web.base.controller;

import com.callevex.iframe.web.base.entity.BaseAuth;
import com.callevex.iframe.web.base.entity.BaseHomepageCompo;
import com.callevex.iframe.web.base.service.BaseHomepageCompoService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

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
 * 首页组件控制器
 */

@Api(tags = "首页组件控制器")
@RestController
@Validated
@RequestMapping("/base/baseHomepageCompo")
public class BaseHomepageCompoController {

    @Resource
    private BaseHomepageCompoService baseHomepageCompoService;

    /**
     * 获取首页组件分页
     *
     * @param pageRequest 分页对象
     * @param searchKey   关键字(模糊搜索)
     * @return 获取首页组件分页
     */
    @ApiOperation("获取首页组件分页")
    @GetMapping("/page")
    @OptLog(type = OptType.SELECT, title = "分页获取首页组件")
    public JsonResult<PageRequest> page(PageRequest pageRequest, String searchKey) {
        // The service fills the passed page object in place, so the same object is returned as the
        // data.
        baseHomepageCompoService.pageHomepageCompo(pageRequest, searchKey);
        return JsonResult.OK().data(pageRequest);
    }

    /**
     * 获取首页组件列表
     *
     * @return 获取首页组件列表
     */
    @ApiOperation("获取首页组件")
    @GetMapping("/getHomepageCompoList")
    @OptLog(type = OptType.SELECT, title = "获取首页组件")
    public JsonResult<List<BaseAuth>> getHomepageCompoList() {
        // The list comes straight from the service, unfiltered by any request parameter.
        return JsonResult.OK().data(baseHomepageCompoService.getHomepageCompoList());
    }


    /**
     * 获取首页组件信息
     *
     * @param compoId 首页组件compoId
     * @return 获取首页组件信息
     */
    @ApiOperation("获取首页组件信息")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取首页组件信息")
    public JsonResult<BaseHomepageCompo> getById(@ApiParam(value = "首页组件compoId", required = true)
                                                 @NotNull(message = "首页组件compoId不能为空") Long compoId) {
        // compoId is checked non-null by @NotNull; an id with no record yields a successful result
        // whose data is whatever getById returns.
        BaseHomepageCompo entity = baseHomepageCompoService.getById(compoId);
        return JsonResult.OK().data(entity);
    }

    /**
     * 保存首页组件
     *
     * @param entity 实体对象
     * @return 保存首页组件
     */
    @ApiOperation("保存")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存首页组件信息")
    public JsonResult<BaseHomepageCompo> save(@Validated @RequestBody BaseHomepageCompo entity) {
        // A repeat found by hasRepeat stops the save with an error result and nothing is written.
        if (baseHomepageCompoService.hasRepeat(entity)) {
            return JsonResult.ERROR("首页组件重复");
        }
        // saveOrUpdate chooses insert or update; the entity, as the service leaves it, is echoed
        // back.
        baseHomepageCompoService.saveOrUpdate(entity);
        return JsonResult.OK("保存成功").data(entity);
    }


    /**
     * 根据compoId删除首页组件
     *
     * @param compoId 首页组件compoId
     * @return 根据compoId删除首页组件
     */
    @ApiOperation("根据compoId删除首页组件")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据compoId删除首页组件")
    public JsonResult deleteById(@ApiParam(value = "首页组件compoId", required = true)
                                 @NotNull(message = "首页组件compoId不能为空") Long compoId) {
        // Always answers OK once removeById returns, whether or not a row matched the id.
        baseHomepageCompoService.removeById(compoId);
        return JsonResult.OK();
    }

}
