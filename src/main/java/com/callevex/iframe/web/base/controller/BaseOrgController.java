/*
 * Serves the organisation hierarchy over HTTP: saving with a duplicate code check, fetching one
 * organisation, deleting an organisation together with its descendants, and returning whole or
 * partial trees. Trees come either from the service directly or, in getTreeByIds, by collecting
 * the subtrees under each requested id into one flat list and handing it to TreeUtil.buildTree. It
 * extends BaseController, and all data access goes through BaseOrgService.
 */
package com.callevex.iframe.web.base.controller;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.iframe.web.base.entity.BaseOrg;
import com.callevex.iframe.web.base.service.BaseOrgService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.controller.BaseController;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.utils.TreeUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 组织机构 前端控制器
 */

@Api(tags = "组织机构管理")
@RestController
@Validated
@RequestMapping("/base/baseOrg")
public class BaseOrgController extends BaseController {

    @Autowired
    BaseOrgService baseService;

    @ApiOperation("保存组织机构")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存组织机构")
    public JsonResult<BaseOrg> save(@Validated @RequestBody BaseOrg entity) {
        if (baseService.hasRepeat(entity))
            return JsonResult.ERROR("组织机构编码重复");
        return JsonResult.OK("保存成功").data(baseService.saveOrUpdateBaseOrg(entity));
    }

    @ApiOperation("获取组织机构信息")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取组织机构信息")
    public JsonResult<BaseOrg> getById(@ApiParam(value = "组织机构ID", required = true) @NotNull(message = "组织机构ID不能为空") Long id) {
        return JsonResult.OK().data(baseService.getById(id));
    }

    @ApiOperation("获取树形组织机构")
    @GetMapping("/tree")
    @OptLog(type = OptType.SELECT, title = "获取树形组织机构")
    public JsonResult tree() {
        return JsonResult.OK().data(baseService.tree());
    }

    @ApiOperation("获取当前登录人本机级下级组织机构树形结构")
    @GetMapping("/treeWithLoginUser")
    @OptLog(type = OptType.SELECT, title = "根据当前登录人获取本机级下级组织机构树形结构")
    public JsonResult treeWithLoginUser(@RequestParam(defaultValue = "true") boolean includeSelf) {
        return JsonResult.OK().data(baseService.treeWithLoginUser(includeSelf));
    }

    @ApiOperation("删除当前组织机构及其子组织结构")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "删除当前组织机构及其子组织结构")
    public JsonResult deleteById(@ApiParam(value = "组织机构ID", required = true) @NotNull(message = "组织机构ID不能为空") Long id) {
        // Any exception thrown by removeBatchById is caught here and its message becomes an error
        // response, so a failed cascade delete never reaches Spring's own error handling.
        try {
            return JsonResult.OK().data(baseService.removeBatchById(id));
        } catch (Exception e) {
            return JsonResult.ERROR(e.getMessage());
        }
    }

    @ApiOperation("获取树形组织机构")
    @GetMapping("/getTreeByIds")
    @OptLog(type = OptType.SELECT, title = "获取树形组织机构")
    public JsonResult getTreeByIds(String ids) {
        // An empty or missing ids parameter falls back to the full organisation tree.
        if (StrUtil.isEmpty(ids)) return JsonResult.OK().data(baseService.tree());
        // The comma-separated text is split and empty pieces are dropped, so "3,,5," yields [3,
        // 5]. A non-numeric piece makes parseLong throw a NumberFormatException, which nothing in
        // this method catches.
        List<Long> idArr = Arrays.stream(ids.split(",")).filter(CharSequenceUtil::isNotEmpty).map(Long::parseLong).collect(Collectors.toList());
        List<BaseOrg> tree = new ArrayList<>();
        idArr.forEach(id -> {
            List<Long> children = baseService.getChildrenIds(id, true);
            List<BaseOrg> childrenOrgs = baseService.listOrgByIds(children);
            // Requested subtrees can overlap, for example when one requested id lies under
            // another. contains uses BaseOrg's equals, so duplicates are dropped only as far as
            // that method recognises them. The check is a linear scan for each organisation added.
            childrenOrgs.forEach(org -> {
                if (!tree.contains(org)) tree.add(org);
            });
        });
        // The merged flat list is nested into parent-child form only at this point, after every
        // requested subtree has been gathered.
        return JsonResult.OK().data(TreeUtil.buildTree(tree));
    }
}
