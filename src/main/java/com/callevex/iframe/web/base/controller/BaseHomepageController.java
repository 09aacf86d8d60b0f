/*
 * REST endpoints for homepages and their role bindings. Paging, reading, saving and deleting a
 * page go through BaseHomepageService, while binding a page to roles and reading those roles go
 * through BaseHomepageRoleService. Saving checks for a repeat first and then assigns a freshly
 * generated page code before persisting. Every endpoint returns a JsonResult and is logged through
 * OptLog.
 */
package com.callevex.iframe.web.base.controller;

import com.callevex.iframe.web.base.entity.BaseHomepage;
import com.callevex.iframe.web.base.pojo.BaseHomepageRoleRequest;
import com.callevex.iframe.web.base.service.BaseHomepageRoleService;
import com.callevex.iframe.web.base.service.BaseHomepageService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.utils.id.ShortId;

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
 * 首页管理控制器
 */

@Api(tags = "首页管理控制器")
@RestController
@Validated
@RequestMapping("/base/baseHomepage")
public class BaseHomepageController {

    /**
     * Handles the homepage records themselves.
     */
    @Resource
    private BaseHomepageService baseHomepageService;

    /**
     * Handles the link between a page and its roles.
     */
    @Resource
    private BaseHomepageRoleService baseHomepageRoleService;

    /**
     * 获取首页管理分页
     *
     * @param pageRequest 分页对象
     * @param searchKey   搜索关键字
     * @return 获取首页管理分页
     */
    @ApiOperation("获取首页管理分页")
    @GetMapping("/page")
    @OptLog(type = OptType.SELECT, title = "分页获取首页管理")
    public JsonResult<PageRequest> page(PageRequest pageRequest, @ApiParam("模糊搜索") String searchKey) {
        // The page object is filled by the service and returned as the same instance.
        baseHomepageService.pageHomepage(pageRequest, searchKey);
        return JsonResult.OK().data(pageRequest);
    }

    /**
     * 获取首页管理信息
     *
     * @param pageId 首页管理pageId
     * @return 获取首页管理信息
     */
    @ApiOperation("获取首页管理信息")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取首页管理信息")
    public JsonResult<BaseHomepage> getById(@ApiParam(value = "首页管理pageId", required = true)
                                            @NotNull(message = "首页管理pageId不能为空") Long pageId) {
        // A missing page still yields OK, with the entity from getById as its data.
        BaseHomepage entity = baseHomepageService.getById(pageId);
        return JsonResult.OK().data(entity);
    }

    /**
     * 保存首页管理
     *
     * @param entity 实体对象
     * @return 保存首页管理
     */
    @ApiOperation("保存")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存首页管理信息")
    public JsonResult<BaseHomepage> save(@Validated @RequestBody BaseHomepage entity) {
        // The repeat check runs before the new code is set, so it judges the entity as sent.
        if (baseHomepageService.hasRepeat(entity)) {
            return JsonResult.ERROR("首页管理重复");
        }
        // A new code with the "HP" prefix is generated on every save, updates included, so an
        // existing page's code is replaced each time it is saved.
        entity.setPageCode(ShortId.getId("HP"));
        // saveOrUpdateData persists the entity with the new code, and that entity is returned to
        // the caller.
        baseHomepageService.saveOrUpdateData(entity);
        return JsonResult.OK("保存成功").data(entity);
    }

    /**
     * 根据pageId删除首页管理
     *
     * @param pageId 首页管理pageId
     * @return 根据pageId删除首页管理
     */
    @ApiOperation("根据pageId删除首页管理")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据pageId删除首页管理")
    public JsonResult deleteById(@ApiParam(value = "首页管理pageId", required = true)
                                 @NotNull(message = "首页管理pageId不能为空") Long pageId) {
        // Returns OK after removeById whether or not a row existed; the page's role bindings are
        // not touched here.
        baseHomepageService.removeById(pageId);
        return JsonResult.OK();
    }

    /**
     * 保存首页角色信息
     *
     * @param entity 页面与角色
     * @return 保存首页角色信息
     */
    @ApiOperation("保存首页角色信息")
    @PostMapping("/saveHomepageRole")
    @OptLog(type = OptType.SAVE, title = "保存首页角色信息")
    public JsonResult<BaseHomepage> saveHomepageRole(@Validated @RequestBody BaseHomepageRoleRequest entity) {
        // The page id and the role id list both come from the validated request body and are
        // passed to addRoleUsers as they stand.
        baseHomepageRoleService.addRoleUsers(entity.getPageId(), entity.getRoleIds());
        return JsonResult.OK("保存成功");
    }

    /**
     * 获取页面对应的角色
     *
     * @param pageId 页面ID
     * @return 页面对应的角色信息
     */
    @ApiOperation("获取页面角色信息")
    @GetMapping("/getRoleByPageId")
    @OptLog(type = OptType.SELECT, title = "获得用户权限信息")
    public JsonResult getRoleByPageId(@ApiParam(value = "页面ID", required = true) @NotNull(message = "页面ID不能为空") Long pageId) {
        // The roles come directly from the role service for the given page id.
        return JsonResult.OK().data(baseHomepageRoleService.getRoleByPageId(pageId));

    }

}
