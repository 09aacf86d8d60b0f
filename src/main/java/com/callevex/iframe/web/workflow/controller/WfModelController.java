/*
 * REST endpoints for workflow models. They cover saving, lookup by id or code, a paged list
 * filtered by directory, JSON export and import, copying, deploying, enabling, disabling and
 * stepping a model down a version. Selector lookups for organisations, departments, roles,
 * positions, users and listeners are also served here. Most handlers read request parameters, call
 * WfModelService, WorkFlowApiService or WfDirectoryService, and wrap the answer in JsonResult.
 * WfDirectoryService only supplies the directory id list that narrows paging. Flow codes come from
 * WorkFlowCodeEnum.WF.newCode() both when a saved model has a blank code and when a model is
 * copied. Export writes a file download to the response instead of returning a JsonResult.
 */
package com.callevex.iframe.web.workflow.controller;

import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONObject;

import com.alibaba.fastjson2.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.controller.BaseController;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.pojo.workflow.WfDept;
import com.callevex.iframe.web.common.pojo.workflow.WfOrg;
import com.callevex.iframe.web.common.pojo.workflow.WfPosition;
import com.callevex.iframe.web.common.pojo.workflow.WfRole;
import com.callevex.iframe.web.common.pojo.workflow.WfUser;
import com.callevex.iframe.web.common.utils.CommonDownloadUtil;
import com.callevex.iframe.web.design.entity.DesBizSn;
import com.callevex.iframe.web.design.service.DesFormModelService;
import com.callevex.iframe.web.workflow.aspect.TransWfStat;
import com.callevex.iframe.web.workflow.engine.service.WorkFlowApiService;
import com.callevex.iframe.web.workflow.entity.WfModel;
import com.callevex.iframe.web.workflow.enums.WorkFlowCodeEnum;
import com.callevex.iframe.web.workflow.service.WfDirectoryService;
import com.callevex.iframe.web.workflow.service.WfModelService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "流程模型管理")
@RestController
@Validated
@RequestMapping("/workflow/wfModel")
public class WfModelController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(WfModelController.class);
    /**
     * Field-injected model service, used by the model, paging, deployment and listener endpoints.
     */
    @Autowired
    WfModelService wfModelService;

    @Autowired
    private DesFormModelService formModelService;

    /**
     * Used only by the paging endpoint, to expand a directory into the ids it covers.
     */
    @Autowired
    private WfDirectoryService wfDirectoryService;

    /**
     * Supplies the organisation, department, role, position and user data for the selector
     * endpoints.
     */
    @Resource
    private WorkFlowApiService flowApiService;

    @GetMapping({"/testFillProcInstStat"})
    @TransWfStat(bizKeyField = "bizSnId")
    public JsonResult<?> testFillProcInstStat() {
        List<DesBizSn> list = new ArrayList();
        DesBizSn bizSN1 = new DesBizSn();
        bizSN1.setBizSnId(10000001L);
        DesBizSn bizSN2 = new DesBizSn();
        bizSN2.setBizSnId(10000002L);
        list.add(bizSN1);
        list.add(bizSN2);
        return JsonResult.OK().data(list);
    }

    /* 流程模型基础信息 start */
    @ApiOperation("保存流程模型")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存流程模型")
    public JsonResult<?> save(@Validated @RequestBody WfModel entity) {
        // The repeat check runs first, so a clash returns an error with the flow name filling the
        // {} placeholder, and no code is generated or saved.
        if (wfModelService.hasRepeat(entity)) {
            return JsonResult.ERROR("流程名称[{}]已存在,不允许名称重复的流程名称", entity.getFlowName());
        }
        // 流程编码为空时由系统生成
        if (StrUtil.isBlank(entity.getFlowCode())) {
            // StrUtil.isBlank is true for null, "" and whitespace such as "  ", and each of these
            // gets a generated code; a non-blank code supplied by the caller is kept unchanged.
            entity.setFlowCode(WorkFlowCodeEnum.WF.newCode());
        }
        // The response carries no data, so the caller does not get the generated code back from
        // this endpoint.
        wfModelService.saveEntity(entity);
        return JsonResult.OK();
    }

    @ApiOperation("获取流程模型")
    @GetMapping("/getById")
    @OptLog(type = OptType.SELECT, title = "获取流程模型信息")
    public JsonResult<WfModel> getById(@ApiParam(value = "流程模型ID", required = true) @NotNull(message = "流程模型ID不能为空") Long id) {
        // The id parameter is passed to the service as the flowId.
        WfModel entity = wfModelService.getByFlowId(id);
        return JsonResult.OK().data(entity);
    }

    @ApiOperation("获取流程模型")
    @GetMapping("/getByCode")
    @OptLog(type = OptType.SELECT, title = "获取流程模型信息")
    public JsonResult<WfModel> getByCode(@ApiParam(value = "流程模型ID", required = true) @NotNull(message = "流程模型编码不能为空") String flowCode) {
        // @NotNull only rejects a missing flowCode; an empty string still reaches the service.
        WfModel entity = wfModelService.getByFlowCode(flowCode);
        return JsonResult.OK().data(entity);
    }

    @ApiOperation("分页获取模块配置列表")
    @GetMapping("/page")
    @OptLog(type = OptType.SELECT, title = "分页获取模块配置列表")
    public JsonResult<PageRequest> page(@ApiParam("模糊搜索") String searchKey, Long dirId, PageRequest pageRequest) {
        // The list starts empty, so when dirId is absent the paging service receives an empty id
        // list rather than null.
        List<Long> childrenIds = new ArrayList<>();
        if (ObjectUtils.isNotEmpty(dirId)) {
            // With dirId given, the service returns the ids for that directory, called with the
            // flag true, and these narrow the page.
            childrenIds = wfDirectoryService.getChildrenIds(dirId, true);
        }
        return JsonResult.OK().data(wfModelService.pagePageModel(pageRequest, searchKey, childrenIds));
    }

    @ApiOperation("获取模块配置列表")
    @GetMapping("/list")
    @OptLog(type = OptType.SELECT, title = "获取模块配置列表")
    public JsonResult list() {
        // Returns every model with no filter or paging.
        return JsonResult.OK().data(wfModelService.list());
    }


    @ApiOperation("根据ID删除流程配置")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据ID删除流程配置")
    public JsonResult deleteById(@ApiParam(value = "流程配置ID", required = true) @NotNull(message = "流程配置ID不能为空") Long id) {
        // Deletion is keyed on flowId and returns no data.
        wfModelService.removeByFlowId(id);
        return JsonResult.OK();
    }

    /* 流程模型基础信息 end */

    /* 流程模型导出导入 start */
    @ApiOperation("导出表单模型")
    @GetMapping("/export")
    @OptLog(type = OptType.EXPORT, title = "导出表单模型")
    public void export(@ApiParam(value = "表单模型ID", required = true) @NotNull(message = "表单模型ID不能为空") HttpServletResponse response, String ids) {
        // ids is a comma-separated string. For example, "12,34" is split by splitToLong into [12,
        // 34], boxed into a List<Long>, and used as an IN condition on flowId.
        List<WfModel> wfModelList = wfModelService.list(new QueryWrapper<WfModel>().lambda().in(WfModel::getFlowId,Arrays.stream(StrUtil.splitToLong(ids, ',')).boxed().collect(Collectors.toList())));
        // The date format object is created per call and gives names of the form
        // wfModel-yyyy-MM-dd.json.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date();
        String currentDateStr = sdf.format(currentDate);
        // When no model matches, nothing is written to the response, so the client gets no file.
        if (!wfModelList.isEmpty()){
            // The list is serialized with fastjson2 and sent as UTF-8 bytes, which is the text the
            // import endpoint expects.
            String json = JSON.toJSONString(wfModelList);
            String fileName = "wfModel-"+ currentDateStr +".json";
            // 文件导出
            CommonDownloadUtil.download(fileName, json.getBytes(StandardCharsets.UTF_8), response);
        }
    }

    @ApiOperation("导入表单模型")
    @PostMapping("/import")
    @OptLog(type = OptType.IMPORT, title = "导入表单模型")
    public JsonResult<?> importModel(@RequestBody JSONObject file) {
        // The body is a JSON object whose fileContent field holds, as a string, the array that
        // export produced.
        String fileText = (String) file.getStr("fileContent");
        List<JSONObject> list = JSON.parseArray(fileText, JSONObject.class);
        for (JSONObject object : list) {
            // Each element is turned back into text and bound to WfModel, so fields in the file
            // map onto the entity by name.
            WfModel pageModel = JSON.parseObject(object.toString(), WfModel.class);
            // Each model is saved through saveEntity as read, one at a time, without the repeat
            // check or code generation that the save endpoint applies.
            wfModelService.saveEntity(pageModel);
        }
        return JsonResult.OK();
    }

    /* 流程模型导出导入 end */

/* 流程模型部署 start */

    @ApiOperation("复制流程模型")
    @GetMapping("/copy")
    @OptLog(type = OptType.OTHER, title = "复制流程模型")
    public JsonResult<WfModel> copyModel(@ApiParam(value = "流程模型ID", required = true) @NotNull(message = "流程模型ID不能为空") Long id) {
        WfModel wfModel = wfModelService.getByFlowId(id);

        // Clearing flowId and issuing a fresh code keep the saved copy from carrying the source's
        // id and code. A "_copy" suffix is added to the name, so "Leave" becomes "Leave_copy".
        wfModel.setFlowId(null);
        wfModel.setFlowName(wfModel.getFlowName()+"_copy");
        wfModel.setFlowCode(WorkFlowCodeEnum.WF.newCode());
        wfModelService.saveEntity(wfModel);
        // The response holds the object that was just saved, including whatever saveEntity set on
        // it.
        return JsonResult.OK().data(wfModel);
    }

    @ApiOperation("部署模型")
    @OptLog(type = OptType.SAVE, title = "部署模型")
    @GetMapping("/deploy")
    public JsonResult<String> deploy(@ApiParam(value = "流程模型ID", required = true) @NotNull(message = "流程模型ID不能为空") Long flowId) {
        // The model is loaded by flowId and the entity itself, not the id, is handed to deploy.
        WfModel wfModel = wfModelService.getByFlowId(flowId);
        wfModelService.deploy(wfModel);
        return JsonResult.OK().data(wfModel);
    }

    @ApiOperation("停用模型")
    @OptLog(type = OptType.SAVE, title = "停用模型")
    @PostMapping("/disableModel")
    public JsonResult<String> disableModel(@RequestParam @NotNull(message = "流程模型ID不能为空") Long modelId) {
        // Unlike the GET endpoints, modelId is a required request parameter of a POST.
        wfModelService.disableModel(modelId);
        return JsonResult.OK();
    }

    @ApiOperation("启用模型")
    @OptLog(type = OptType.SAVE, title = "启用模型")
    @PostMapping("/enableModel")
    public JsonResult<String> enableModel(@RequestParam @NotNull(message = "流程模型ID不能为空") Long modelId) {
        wfModelService.enableModel(modelId);
        return JsonResult.OK();
    }

    @ApiOperationSupport(order = 10)
    @ApiOperation("模型降版")
    @OptLog(type = OptType.SAVE, title = "模型降版")
    @GetMapping("/downVersion")
    public JsonResult<String> downVersion(@ApiParam(value = "流程模型ID", required = true) @NotNull(message = "流程模型ID不能为空") Long flowId) {
        // The model is loaded first and handed to downVersion, and the response carries no data.
        WfModel wfModel = wfModelService.getByFlowId(flowId);
        wfModelService.downVersion(wfModel);
        return JsonResult.OK();
    }

/* 流程模型部署 end */

    @ApiOperation("获取组织树")
    @GetMapping("/wfOrgTree")
    public JsonResult<List<Tree<String>>> wfOrgTree() {
        // The selector endpoints below have no @OptLog and pass their parameters straight to
        // flowApiService.
        return JsonResult.OK().data(flowApiService.orgTreeSelector());
    }

    @ApiOperation("获取组织列表")
    @GetMapping("/wfOrgList")
    public JsonResult<List<WfOrg>> wfOrgList(@ApiParam("模糊查询") String searchKey) {
        return JsonResult.OK().data(flowApiService.orgList(searchKey));
    }

    @ApiOperation("获取部门列表")
    @GetMapping("/wfDeptList")
    public JsonResult<List<WfDept>> wfDeptList(@ApiParam(value = "组织机构ID", required = true) String orgId, @ApiParam("模糊查询") String searchKey) {
        // required = true in @ApiParam only documents orgId; without @NotNull a missing orgId
        // reaches the service as null.
        return JsonResult.OK().data(flowApiService.deptList(orgId, searchKey));
    }

    @ApiOperation("获取角色列表")
    @GetMapping("/wfRoleList")
    public JsonResult<Page<WfRole>> wfRoleList(@ApiParam(value = "组织机构ID", required = true) String orgId, @ApiParam("模糊查询") String searchKey) {
        // Roles come back as a Spring Data Page rather than a plain list.
        return JsonResult.OK().data(flowApiService.roleListByOrgId(orgId, searchKey));
    }

    @ApiOperation("获取职位列表")
    @GetMapping("/wfPositionList")
    public JsonResult<Page<WfPosition>> positionSelector(@ApiParam(value = "组织机构ID", required = true) String orgId, @ApiParam("模糊查询") String searchKey) {
        // Positions are also returned as a Page, in the same way as roles.
        return JsonResult.OK().data(flowApiService.positionListByOrgId(orgId, searchKey));
    }

    @ApiOperation("获取用户列表")
    @GetMapping("/wfUserList")
    public JsonResult<Page<WfUser>> wfUserList(@ApiParam(value = "组织机构ID", required = true) String orgId,
                                               @ApiParam(value = "部门ID,不传则查询所有部门") String deptId,
                                               @ApiParam("模糊查询") String searchKey) {
        // deptId may be omitted; its documentation says all departments are then searched.
        return JsonResult.OK().data(flowApiService.userList(orgId, deptId, searchKey));
    }

    @ApiOperation("获取执行监听器选择器")
    @GetMapping("/executionListenerSelector")
    public JsonResult<List<Map<String, String>>> executionListenerSelector() {
        // Listener options are returned as string-keyed maps built by the model service.
        return JsonResult.OK().data(wfModelService.executionListenerSelector());
    }

    @ApiOperation("获取自定义事件执行监听器选择器")
    @GetMapping("/executionListenerSelectorForCustomEvent")
    public JsonResult<List<Map<String, String>>> executionListenerSelectorForCustomEvent() {
        return JsonResult.OK().data(wfModelService.executionListenerSelectorForCustomEvent());
    }

    @ApiOperation("获取任务监听器选择器")
    @GetMapping("/taskListenerSelector")
    public JsonResult<List<Map<String, String>>> taskListenerSelector() {
        return JsonResult.OK().data(wfModelService.taskListenerSelector());
    }
}
