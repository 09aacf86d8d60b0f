/*
 * Exposes REST endpoints under /des/form that load a DesFormModel by its form code and then query,
 * validate and save form data, resolve remote dropdown echo values, or list the form's regions
 * through DesFormService. Forms whose custom flag is 1 are not read or written here: query and
 * save return an empty list, because such forms call their own endpoints. Exceptions thrown by the
 * service during query, save and item listing are logged and returned as a JsonResult error
 * carrying the exception message.
 */
package com.callevex.iframe.web.design.controller;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.controller.BaseController;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.design.entity.DesFormModel;
import com.callevex.iframe.web.design.form.config.obj.dto.FormRegionDTO;
import com.callevex.iframe.web.design.service.DesFormModelService;
import com.callevex.iframe.web.design.service.DesFormService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Collections;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "表单引擎")
@RestController
@Validated
@RequestMapping("/des/form")
public class DesFormController extends BaseController {

    /**
     * Records the full stack trace before an exception is reduced to its message in the response.
     */
    private static final Logger log = LoggerFactory.getLogger(DesFormController.class);

    @Autowired
    private DesFormService formService;

    @Autowired
    private DesFormModelService formModelService;

    @ApiOperation("表单查询")
    @RequestMapping("/query/{formCode}")
    @OptLog(type = OptType.SELECT,title = "查询表单")
    public JsonResult<?> queryForm(@PathVariable String formCode, @NotNull Long id){
        // Every handler begins with this lookup and returns an error naming the code when no form
        // matches.
        DesFormModel formModel = formModelService.getByFormCode(formCode);
        if (formModel == null){
            return JsonResult.ERROR("表单不存在,表单编码[{}]",formCode);
        }
        // getCustom is compared with 1, so any other value falls through to the normal query path.
        if(formModel.getCustom()==1){//自定义表单接口不返回数据，自定义表单直接调用对应接口
            return JsonResult.OK().data(Collections.EMPTY_LIST);
        }
        try {
            // Only non-custom forms reach here; the id is required by @NotNull but is not
            // otherwise checked before the query.
            JSONObject result = formService.queryForm(formModel,id);
            return JsonResult.OK("查询成功").data(result);
        }catch (Exception e){
            log.error(e.getMessage(),e);
            return JsonResult.ERROR("查询失败，原因是：" + e.getMessage());
        }
    }
    @PostMapping("/save/{formCode}")
    @OptLog(type = OptType.SAVE,title = "保存表单")
    public JsonResult<?> saveForm(@PathVariable("formCode") String formCode, @RequestBody JSONObject formData){
        DesFormModel formModel = formModelService.getByFormCode(formCode);
        if (formModel == null){
            return JsonResult.ERROR("表单不存在,表单编码[{}]",formCode);
        }
        // Saving needs a linked data model, a check that queryForm does not make.
        if(formModel.getModelId()==null){
            return JsonResult.ERROR("表单尚未关联数据模型,表单编码[{}]",formCode);
        }
        // Only a form with custom == 0 must have a non-blank configJson; a custom value other than
        // 0 or 1 skips both this check and the custom shortcut, and goes on to validation.
        if(formModel.getCustom()==0&&StrUtil.isBlank(formModel.getConfigJson())){
            return JsonResult.ERROR("表单尚未进行任何配置:编码[{}]",formCode);
        }
        if(formModel.getCustom()==1){//自定义表单接口不存数据，自定义表单直接调用对应接口
            return JsonResult.OK().data(Collections.EMPTY_LIST);
        }
        //基础的数据校验
        JsonResult<?> validateResult = formService.validateForm(formModel,formData);
        // A failed validation result is returned unchanged, so its messages reach the client and
        // saveForm is never called.
        if (!validateResult.getSuccess()){
            return validateResult;
        }
        try {
            // Runs only after validation has passed; exceptions become an error result instead of
            // propagating.
            formService.saveForm(formModel,formData);
            return JsonResult.OK("保存成功");
        }catch (Exception e){
            log.error(e.getMessage(),e);
            return JsonResult.ERROR("保存失败，原因是：" + e.getMessage());
        }
    }

    /**
     * 校验表单是否存在且已关联数据模型
     *
     * @param formCode 表单编码（查询对应表单的配置）
     * @param id       主键id
     */
    @GetMapping("/getById/{formCode}")
    public JsonResult getById(@PathVariable String formCode, @ApiParam(value = "表单对应的主表的主键Id", required = true)
            @NotNull(message = "表单主键不能为空") Long id) {
        // This endpoint only confirms that the form exists and is linked to a data model; the id
        // is required but not used.
        DesFormModel formModel = formModelService.getByFormCode(formCode);
        if (formModel == null) {
            return JsonResult.ERROR("表单不存在:编码[{}]", formCode);
        }
        if (formModel.getModelId() == null) {
            return JsonResult.ERROR("表单尚未关联数据模型,表单编码[{}]", formCode);
        }
        return JsonResult.OK();
    }

    /**
     * 获取对应的下拉选项 由于表单引擎只负责表单的布局，所以这里只负责根据根据编码获取对应远程下拉的选项
     *
     * @param echoCode     远程回显的编码 （直接查询的是对应数据模型的数据）
     * @param echoCascade false:表单编码--获取对应表单下拉选项;true:数据模型编码--获取对应的模型数据
     */
    @GetMapping("/echo")
    public JsonResult echoItem(@ApiParam(value = "回显的数据模型的编码", required = true)
                               @NotNull(message = "回显的数据模型编码不能为空") String echoCode,
                               @ApiParam("数据模型缓存类型") @RequestParam(defaultValue = "false") boolean echoCascade, String value) {
        // value has no annotation and may be null; echoCascade falls back to false when absent.
        return JsonResult.OK().data(formService.transItem(echoCode, value, echoCascade));
    }


    @RequestMapping("/getFormItems/{formCode}")
    public JsonResult<?> getFormItems(@PathVariable("formCode") String formCode, boolean mainForm) {
        DesFormModel formModel = formModelService.getByFormCode(formCode);
        if (formModel == null) {
            return JsonResult.ERROR("表单不存在,表单编码[{}]", formCode);
        }
        try {
            List<FormRegionDTO> list;
            // Custom forms use the one-argument overload, which ignores mainForm; other forms pass
            // mainForm, which Spring binds as false when the parameter is missing.
            if (formModel.getCustom() == 1) {
                list = formService.getFormItems(formModel);
            } else {
                list = formService.getFormItems(formModel, mainForm);
            }
            // Both branches return the same list-of-regions shape, so callers need not know
            // whether the form is custom.
            return JsonResult.OK("查询成功").data(list);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("查询失败，原因是：" + e.getMessage());
        }
    }
}
