/*
 * Exposes menu operations under /base/baseMenu as REST endpoints. Each one hands its single
 * argument to the injected menu service and wraps the service's result in a JsonResult OK
 * response. Reads use GET, saving uses POST with a validated JSON body, and deletion is also a GET
 * that takes the id as a request parameter. The class-level @Validated makes the @NotNull on the
 * id parameters apply before the service is reached, and every endpoint carries an @OptLog with
 * its operation type and title.
 */
package com.callevex.iframe.web.base.controller;

import com.callevex.iframe.web.base.entity.BaseMenu;
import com.callevex.iframe.web.base.service.BaseMenuService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.controller.BaseController;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 菜单管理
 */
@Api(tags = "菜单管理")
@RestController
@Validated
@RequestMapping("/base/baseMenu")
public class BaseMenuController extends BaseController {


    /**
     * Injected by field; all four endpoints share this one service instance and the controller
     * keeps no state of its own.
     */
    @Autowired
    BaseMenuService baseMenuService;

    /**
     * 获取树形菜单列表
     *
     * @return 返回树菜单列表
     */
    @ApiOperation("获取树形菜单列表")
    @GetMapping("/tree")
    @OptLog(type = OptType.SELECT, title = "获取树形菜单列表")
    public JsonResult tree() {
        // The tree shape comes entirely from the service; this endpoint adds nothing but the OK
        // wrapper around what tree() returns.
        return JsonResult.OK().data(baseMenuService.tree());
    }

    /**
     * 保存菜单
     *
     * @param entity 菜单
     * @return 返回保存结果
     */
    @ApiOperation("保存菜单")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存菜单")
    public JsonResult<BaseMenu> save(@Validated @RequestBody BaseMenu entity) {
        // The @Validated body is checked before this line runs, so an invalid menu never reaches
        // saveBaseMenu; the response carries what saveBaseMenu returns, not the request entity
        // itself.
        return JsonResult.OK().data(baseMenuService.saveBaseMenu(entity));
    }

    /**
     * 根据ID查询菜单
     *
     * @param menuId 菜单ID
     * @return 返回菜单
     */
    @ApiOperation("根据ID查询菜单")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "根据ID查询菜单")
    public JsonResult<BaseMenu> getById(@ApiParam(value = "菜单ID", required = true)
                                        @NotNull(message = "菜单ID不能为空") Long menuId) {
        // A missing menuId is rejected by the @NotNull check before this call; any non-null id is
        // passed to getById as is, and its result is wrapped unchanged.
        return JsonResult.OK().data(baseMenuService.getById(menuId));
    }

    /**
     * 根据ID删除菜单
     *
     * @param menuId 菜单ID
     * @return 返回删除结果
     */
    @ApiOperation("根据ID删除菜单")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据ID删除菜单")
    public JsonResult deleteById(@ApiParam("菜单ID") @NotNull(message = "菜单ID不能为空")
                                 Long menuId) {
        // The service does the removal; the response that follows is a bare OK with no data
        // attached.
        baseMenuService.deleteById(menuId);
        return JsonResult.OK();
    }
}
