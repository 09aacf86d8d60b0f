/*
 * Serves HTTP endpoints under /workflow/process for starting and revoking processes, paging
 * through processes the logged-in user started or was copied on, marking copies read or deleting
 * them, and reading process details, approval comments, the current task, branches, nodes and
 * SQL-configured users. Each handler delegates to WorkFlowProcessService or WorkFlowMonitorService
 * and wraps the result in JsonResult.OK(). The three paging handlers build a
 * FlwProcessMonitorPageParam, narrow it by initiator or by a copied process-instance id list, and
 * hand it to monitorPage. Handlers keyed by businessKey turn the Long into a String before the
 * service call.
 */
package com.callevex.iframe.web.workflow.engine.controller;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.utils.SecurityUtil;
import com.callevex.iframe.web.workflow.engine.model.WorkFlowEdge;
import com.callevex.iframe.web.workflow.engine.model.WorkFlowNode;
import com.callevex.iframe.web.workflow.engine.modular.process.param.FlwProcessIdParam;
import com.callevex.iframe.web.workflow.engine.modular.process.param.FlwProcessMonitorPageParam;
import com.callevex.iframe.web.workflow.engine.modular.process.param.FlwProcessMyPageParam;
import com.callevex.iframe.web.workflow.engine.modular.process.param.FlwProcessStartParam;
import com.callevex.iframe.web.workflow.engine.modular.process.result.FlowProcessDetail;
import com.callevex.iframe.web.workflow.engine.modular.process.result.FlwProcessResult;
import com.callevex.iframe.web.workflow.engine.modular.process.result.FlwProcessTaskResult;
import com.callevex.iframe.web.workflow.engine.modular.task.result.FlwTaskDetailResult;
import com.callevex.iframe.web.workflow.engine.service.WorkFlowMonitorService;
import com.callevex.iframe.web.workflow.engine.service.WorkFlowProcessService;
import com.callevex.iframe.web.workflow.engine.service.WorkFlowService;
import com.callevex.iframe.web.workflow.service.WfModelService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;

import org.apache.poi.ss.formula.functions.T;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 流程控制器
 */
@Api(tags = "流程控制器")
@RestController
@Validated
@RequestMapping("/workflow/process")
public class WorkFlowProcessController {

    @Autowired
    WorkFlowService flowService;

    /**
     * Backs every handler here except the three paging queries, which go through monitorPage.
     */
    @Autowired
    WorkFlowProcessService flowProcessService;
    
    /**
     * Runs the paged query behind myPage and, when their id lists are not empty, behind both copy
     * pages.
     */
    @Autowired
    WorkFlowMonitorService flowMonitorService;

    @Autowired
    WfModelService modelService;
    

    @ApiOperationSupport(order = 3)
    @ApiOperation(value = "发起流程")
    @OptLog(type = OptType.SAVE, title = "发起流程")
    @PostMapping("/start")
    public JsonResult<String> start(@RequestBody @Valid FlwProcessStartParam flwProcessStartParam) {
        flowProcessService.start(flwProcessStartParam);
        return JsonResult.OK();
    }

    @ApiOperationSupport(order = 7)
    @ApiOperation(value = "获取我发起的流程分页")
    @GetMapping("/myPage")
    public JsonResult<Page<FlwProcessResult>> myPage(FlwProcessMyPageParam flwProcessMyPageParam) {
    	// Only name, current and size come from the request. The initiator is always the logged-in
    	// user's id, so this endpoint cannot page another user's processes.
    	FlwProcessMonitorPageParam flwProcessMonitorPageParam = new FlwProcessMonitorPageParam();
    	flwProcessMonitorPageParam.setInitiator(SecurityUtil.getLoginUserIdStr());
    	flwProcessMonitorPageParam.setName(flwProcessMyPageParam.getName());
    	flwProcessMonitorPageParam.setCurrent(flwProcessMyPageParam.getCurrent());
    	flwProcessMonitorPageParam.setSize(flwProcessMyPageParam.getSize());
        return JsonResult.OK().data(flowMonitorService.monitorPage(flwProcessMonitorPageParam));
    }

    @ApiOperationSupport(order = 8)
    @ApiOperation(value = "获取我的待阅流程分页")
    @GetMapping("/myCopyUnreadPage")
    public JsonResult<Page<FlwProcessResult>> myCopyUnreadPage(FlwProcessMyPageParam flwProcessMyPageParam) {
    	FlwProcessMonitorPageParam flwProcessMonitorPageParam = new FlwProcessMonitorPageParam();
    	// The service call takes no user argument and fetches the id list before any paging field
    	// is set. The list then decides which of the two returns below is taken.
    	List<String> myCopyUnreadProcessInstanceIdList = flowProcessService.getMyCopyUnreadProcessInstanceIdList();
    	// An empty or null id list returns an empty default page instead of querying, because
    	// monitorPage with no processInstanceIdList set would not be limited to this user's
    	// copies. Paging fields (current and size) are copied from the request for the monitor
    	// query.
    	flwProcessMonitorPageParam.setCurrent(flwProcessMyPageParam.getCurrent());
    	flwProcessMonitorPageParam.setSize(flwProcessMyPageParam.getSize());
    	if (ObjectUtil.isNotEmpty(myCopyUnreadProcessInstanceIdList)) {
    		flwProcessMonitorPageParam.setProcessInstanceIdList(myCopyUnreadProcessInstanceIdList);
            return JsonResult.OK().data(flowMonitorService.monitorPage(flwProcessMonitorPageParam));
    	}
    	// Taken when the unread list is empty or null, so the response still holds a page object
    	// and monitorPage is not called.
    	return JsonResult.OK().data(PageRequest.defaultPage());
    }

    @ApiOperationSupport(order = 9)
    @ApiOperation(value = "设置待阅流程为已阅")
    @OptLog(type = OptType.UPDATE, title = "设置待阅流程为已阅")
    @PostMapping("/readMyCopyProcess")
    public JsonResult<String> readMyCopyProcess(@RequestBody @Valid @NotEmpty(message = "集合不能为空") List<FlwProcessIdParam> flwProcessIdParamList) {
        flowProcessService.readMyCopyProcess(flwProcessIdParamList);
        return JsonResult.OK();
    }

    @ApiOperationSupport(order = 10)
    @ApiOperation(value = "获取我的已阅流程分页")
    @GetMapping("/myCopyHasReadPage")
    public JsonResult<Page<FlwProcessResult>> myCopyHasReadPage(FlwProcessMyPageParam flwProcessMyPageParam) {
    	FlwProcessMonitorPageParam flwProcessMonitorPageParam = new FlwProcessMonitorPageParam();
    	// Mirrors myCopyUnreadPage but uses the already-read ids. An empty or null list falls
    	// through to the default page.
    	List<String> myCopyHasReadProcessInstanceIdList = flowProcessService.getMyCopyHasReadProcessInstanceIdList();
    	flwProcessMonitorPageParam.setCurrent(flwProcessMyPageParam.getCurrent());
    	flwProcessMonitorPageParam.setSize(flwProcessMyPageParam.getSize());
    	if (ObjectUtil.isNotEmpty(myCopyHasReadProcessInstanceIdList)) {
    		flwProcessMonitorPageParam.setProcessInstanceIdList(myCopyHasReadProcessInstanceIdList);
            return JsonResult.OK().data(flowMonitorService.monitorPage(flwProcessMonitorPageParam));
    	}
    	return JsonResult.OK().data(PageRequest.defaultPage());
    }

    /**
     * Uses the same validation as readMyCopyProcess: an empty list is rejected and each id
     * parameter is checked before deletion.
     */
    @ApiOperationSupport(order = 11)
    @ApiOperation(value = "删除我的已阅流程")
    @OptLog(type = OptType.DELETE, title = "删除我的已阅流程")
    @PostMapping("/deleteMyHasReadProcess")
    public JsonResult<String> deleteMyHasReadProcess(@RequestBody @Valid @NotEmpty(message = "集合不能为空") List<FlwProcessIdParam> flwProcessIdParamList) {
        flowProcessService.deleteMyHasReadProcess(flwProcessIdParamList);
        return JsonResult.OK();
    }

    /**
     * Logged as a SAVE operation rather than UPDATE or DELETE. The list gets the same empty-list
     * and per-element checks as the other batch endpoints.
     */
    @ApiOperationSupport(order = 12)
    @ApiOperation(value = "撤回流程")
    @OptLog(type = OptType.SAVE, title = "撤回流程")
    @PostMapping("/revoke")
    public JsonResult<String> revoke(@RequestBody @Valid @NotEmpty(message = "集合不能为空") List<FlwProcessIdParam> flwProcessIdParamList) {
    	flowProcessService.revokeProcess(flwProcessIdParamList);
        return JsonResult.OK();
    }

    @ApiOperationSupport(order = 15)
    @ApiOperation(value = "获取流程详情")
    @GetMapping("/getProcessDetail")
    public JsonResult<FlowProcessDetail> getProcessDetail(Long businessKey, String flowCode) {
        // Convert.toStr gives null for a missing businessKey and the decimal text otherwise: 1024
        // becomes "1024", which is passed on with flowCode as given.
        return JsonResult.OK().data(flowProcessService.processDetail(Convert.toStr(businessKey), flowCode));
    }
    
    @ApiOperationSupport(order = 15)
    @ApiOperation(value = "获取流程详情")
    @GetMapping("/getProcessDetailNew")
    public JsonResult<FlowProcessDetail> getProcessDetailNew(Long businessKey, String flowCode) {
        // Takes the same inputs and conversion as getProcessDetail but calls processDetailNew.
        // Both endpoints share order 15 and the same summary text in the API docs.
        return JsonResult.OK().data(flowProcessService.processDetailNew(Convert.toStr(businessKey), flowCode));
    }

    @ApiOperationSupport(order = 16)
    @ApiOperation(value = "获取流程审批记录")
    @GetMapping("/comment")
    public JsonResult<List<FlwTaskDetailResult.FlwProcessComment>> comment(Long businessKey) {
        // Unlike the detail endpoints, this takes no flowCode, so comments are looked up by the
        // converted business key alone.
        return JsonResult.OK().data(flowProcessService.processComments(Convert.toStr(businessKey)));
    }

    @ApiOperationSupport(order = 17)
    @ApiOperation(value = "获取当前人员处理的流程任务信息")
    @GetMapping("/assigneetask")
    public JsonResult<FlwProcessTaskResult> assigneeTask(Long businessKey, String flowCode) {
    	// Finds the task for the converted business key and flowCode and returns it unchanged as
    	// the data.
    	FlwProcessTaskResult flwProcessTaskResult = flowProcessService.getProcessAssigneeTask(Convert.toStr(businessKey), flowCode);
        return JsonResult.OK().data(flwProcessTaskResult);
    }
    
    @ApiOperationSupport(order = 17)
    @ApiOperation(value = "获取流程当前环节的分支信息")
    @GetMapping("/getCurrentBranches")
    public JsonResult getCurrentBranches(Long businessKey, String flowCode) {
        // Returns the outgoing edges of the current step as a List of WorkFlowEdge. The handler
        // uses a raw JsonResult, so the payload type is not tied to the signature.
        List<WorkFlowEdge> branches = flowProcessService.getCurrentBranches(Convert.toStr(businessKey), flowCode);
        return JsonResult.OK().data(branches);
    }
    
    @ApiOperation(value = "获取所有用户任务的节点列表")  
    @GetMapping("/getAllUserTaskNodes") 
    public JsonResult<FlwProcessTaskResult> getAllUserTaskNodes(String processInstId) {  
        // Keyed by the process instance id string, passed through with no conversion, unlike the
        // businessKey-based handlers above.
        List<WorkFlowNode> nodeList =  flowProcessService.getAllUserTaskNodes(processInstId);
        return JsonResult.OK().data(nodeList);
    }  
     
    @ApiOperation(value = "获取当前人员处理的流程任务信息")
    @GetMapping("/getCompletedUserTaskNodes")
    public JsonResult<FlwProcessTaskResult> getCompletedUserTaskNodes(String processInstId) {
    	 // Uses the same process instance id as getAllUserTaskNodes but asks only for user-task
    	 // nodes that the service reports as completed.
    	 List<WorkFlowNode> nodeList =  flowProcessService.getCompletedUserTaskNodes(processInstId);
        return JsonResult.OK().data(nodeList);
    }
    
    @ApiOperation(value = "获取自定义SQL配置的人员")
    @GetMapping("/getSqlUser")
    public JsonResult<T> getSqlUser(String processInstanceId, String currentActivityId, String actionKey) {
    	 // All three strings pass to the service unchanged. The service returns the resolved users
    	 // as a list of strings, which becomes the response data.
    	 List<String> data  =  flowProcessService.getSqlUser(processInstanceId, currentActivityId, actionKey);
        return JsonResult.OK().data(data);
    }
}
