/*
 * Serves system parameter management under /base/baseParam, covering paged and grouped queries,
 * group lookup, bulk edits, single saves, deletion and lookup by code. Each handler relies on
 * method-level validation where its parameters are annotated, delegates to BaseParamService and
 * returns the service result inside a JsonResult. Every handler carries @OptLog with an OptType
 * and a title, so each call is tagged as a select, save or delete operation.
 */
package com.callevex.iframe.web.base.controller;

import com.callevex.iframe.web.base.entity.BaseParam;
import com.callevex.iframe.web.base.service.BaseParamService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.controller.BaseController;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "参数管理")
@RestController
@Validated
@RequestMapping("/base/baseParam")
public class BaseParamController extends BaseController {

    @Autowired
    BaseParamService baseParamService;

    /**
     * 查询系统参数
     *
     * @param pageRequest 分页参数
     * @param search      模糊搜索关键字
     * @return JsonResult
     */
    @ApiOperation("分页查询系统参数列表")
    @GetMapping(value = "/page")
    @OptLog(type = OptType.SELECT, title = "分页查询系统参数列表")
    public JsonResult page(PageRequest pageRequest, @ApiParam("模糊搜索关键字") String search) {
        // When the request omits search it arrives as null, and it is passed to the service
        // unchanged along with the paging fields bound from the query string.
        return JsonResult.OK().data(baseParamService.pageBaseParam(pageRequest, search));
    }

    /**
     * 查询系统参数
     *
     * @param paramGroup 参数组
     * @return JsonResult
     */
    @ApiOperation("分页查询系统参数列表")
    @GetMapping(value = "/list")
    @OptLog(type = OptType.SELECT, title = "查询系统参数列表")
    public JsonResult list(@ApiParam("系统参数分组") String paramGroup) {
        // paramGroup is not required, so a request without it reaches listBaseParam with null.
        return JsonResult.OK().data(baseParamService.listBaseParam(paramGroup));
    }

    /**
     * 查询参数分类
     *
     * @return JsonResult
     */
    @ApiOperation("查询参数分类")
    @GetMapping(value = "/getParamGroup")
    @OptLog(type = OptType.SELECT, title = "查询参数分类")
    public JsonResult getParamGroup() {
        // Takes no input, and the response data is exactly what getParamGroup returns.
        return JsonResult.OK().data(baseParamService.getParamGroup());
    }

    /**
     * 编辑基本参数
     *
     * @param paramList 参数
     * @return JsonResult
     */
    @ApiOperation("编辑基本参数")
    @PostMapping("/editBaseParam")
    @OptLog(type = OptType.SAVE, title = "编辑基本参数")
    public JsonResult editBaseParam(@RequestBody List<Map<String, String>> paramList) {
        // The body binds to a list of string maps rather than to BaseParam objects, so no bean
        // validation applies to it, and this method does not check the keys or values in each map.
        baseParamService.editBaseParam(paramList);
        return JsonResult.OK();
    }

    /**
     * 保存参数
     *
     * @param entity 参数
     * @return JsonResult
     */
    @ApiOperation("保存参数")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存参数")
    public JsonResult<BaseParam> save(@Validated @RequestBody BaseParam entity) {
        // @Validated on the body runs the BaseParam field constraints, and a violation rejects the
        // request before saveBaseParam is called. The entity the service returns becomes the
        // response data.
        return JsonResult.OK().data(baseParamService.saveBaseParam(entity));
    }

    /**
     * 根据ID删除参数信息
     *
     * @param id 参数ID
     * @return JsonResult
     */
    @ApiOperation("根据ID删除参数信息")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据ID删除参数信息")
    public JsonResult deleteById(@ApiParam(value = "用户ID", required = true) @NotNull(message = "用户ID不能为空") Long id) {
        // A missing id fails @NotNull with the message in the annotation, so deleteBaseParam never
        // receives null.
        baseParamService.deleteBaseParam(id);
        return JsonResult.OK();
    }

    /**
     * 根据参数编码查询参数
     *
     * @param paramCode 参数编码
     * @return JsonResult
     */
    @ApiOperation("根据参数编码查询参数")
    @GetMapping("/getParamByCode")
    @OptLog(type = OptType.SELECT, title = "根据参数编码查询参数")
    public JsonResult getParamByCode(@ApiParam("参数编码") String paramCode) {
        // paramCode has no required flag or constraint, so a request without it passes null to
        // getParamByCode.
        return JsonResult.OK().data(baseParamService.getParamByCode(paramCode));
    }

}
