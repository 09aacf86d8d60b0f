/*
 * Manages scheduled jobs and their run logs. The JSON endpoints each call BaseJobService or
 * BaseJobLogService inside try/catch, turning any exception into an error JsonResult that carries
 * the exception message. The view endpoints return page templates through BaseController.view; the
 * error-info view loads one log record and hands it to its template. Status and enabled changes,
 * and one-off runs, are carried out entirely by the job service.
 */
package com.callevex.iframe.web.base.controller;

import cn.hutool.core.map.MapUtil;

import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.base.entity.BaseJob;
import com.callevex.iframe.web.base.entity.BaseJobLog;
import com.callevex.iframe.web.base.entity.BaseJobLogService;
import com.callevex.iframe.web.base.entity.BaseJobService;
import com.callevex.iframe.web.base.enums.JobLogStatus;
import com.callevex.iframe.web.base.enums.JobStatus;
import com.callevex.iframe.web.common.controller.BaseController;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

/**
 * 定时任务管理
 */
@Api("定时任务管理")
@RestController
@RequestMapping("/base/baseJob")
@Validated
public class BaseJobController extends BaseController {

    /**
     * Source of job records and job actions: lookup, paging, save, delete, status and enabled
     * toggles, the built-in class list and immediate runs.
     */
    @Autowired
    private BaseJobService jobService;
    /**
     * Source of run-log records for paging and for the error-info view.
     */
    @Autowired
    private BaseJobLogService jobLogService;

    @ApiOperation("根据ID查询定时任务")
    @RequestMapping(value = "/getJobById", method = RequestMethod.GET)
    public JsonResult<?> getJobById(@NotNull(message = "jobId不能为空") Long jobId) {
        // Every failure is reported as an error result carrying only the exception message, never
        // as an HTTP error status.
        try {
            BaseJob job = jobService.getById(jobId);
            return JsonResult.OK("定时任务查询成功").data(job);
        } catch (Exception e) {
            return JsonResult.ERROR("定时任务查询失败，原因是：" + e.getMessage());
        }
    }

    /**
     * 分页查询定时任务
     *
     * @param pageRequest 分页对象
     * @return 分页
     */
    @RequestMapping("/page")
    public JsonResult<?> pageQuery(PageRequest<BaseJob> pageRequest, JobStatus jobStatus, String search) {
        // Mapped without a method, so any HTTP method reaches it; jobStatus and search narrow the
        // page, and the page object comes from the service's return value.
        try {
            pageRequest = jobService.pageJob(pageRequest, jobStatus, search);
            return JsonResult.OK("定时任务分页查询成功").data(pageRequest);
        } catch (Exception e) {
            return JsonResult.ERROR("定时任务分页查询失败，原因是：" + e.getMessage());
        }
    }

    @ApiOperation("保存定时任务")
    @RequestMapping(value = "/save")
    public JsonResult<?> save(@RequestBody BaseJob baseJob) {
        // The job arrives as a JSON body; whether it is inserted or updated is left to saveJob.
        try {
            jobService.saveJob(baseJob);
            return JsonResult.OK("定时任务保存成功");
        } catch (Exception e) {
            return JsonResult.ERROR("定时任务保存失败，原因是：" + e.getMessage());
        }
    }

    @ApiOperation("保存定时任务")
    @RequestMapping(value = "/delete")
    public JsonResult<?> delete(@NotNull(message = "jobId不能为空") Long jobId) {
        // Deletion is delegated to the job service; a service exception is reported as the failure
        // reason.
        try {
            jobService.delete(jobId);
            return JsonResult.OK("定时任务删除成功");
        } catch (Exception e) {
            return JsonResult.ERROR("定时任务删除失败，原因是：" + e.getMessage());
        }
    }

    @ApiOperation("查询内置定时任务类")
    @RequestMapping(value = "/queryJavaClasses")
    public JsonResult<?> queryJavaClasses() {
        try {
            // The built-in job classes come back as JSON objects from the service, for picking an
            // implementation.
            List<JSONObject> classes = jobService.getJavaClasses();
            return JsonResult.OK("内置定时任务类查询成功").data(classes);
        } catch (Exception e) {
            return JsonResult.ERROR("内置定时任务类查询失败，原因是：" + e.getMessage());
        }
    }


    @ApiOperation("改变任务状态")
    @RequestMapping(value = "/changeJobStatus")
    public JsonResult<?> changeJobStatus(@NotNull(message = "jobId不能为空") Long jobId) {
        try {
            // The success message is built from the status text of the job the service returns, so
            // it names the state after the change.
            BaseJob job = jobService.changeJobStatus(jobId);
            return JsonResult.OK("任务" + job.getJobStatus().text() + "成功");
        } catch (Exception e) {
            return JsonResult.ERROR("改变任务状态失败，原因是：" + e.getMessage());
        }
    }

    @ApiOperation("改变启用状态")
    @RequestMapping(value = "/changeJobEnabled")
    public JsonResult<?> changeJobEnabled(@NotNull(message = "jobId不能为空") Long jobId) {
        try {
            // Flips the job's enabled flag through the service; the new value is not returned.
            jobService.changeJobEnabled(jobId);
            return JsonResult.OK("改变启用状态成功");
        } catch (Exception e) {
            return JsonResult.ERROR("改变启用状态失败，原因是：" + e.getMessage());
        }
    }

    @ApiOperation("立即执行")
    @RequestMapping(value = "/executeOnce")
    public JsonResult<?> executeOnce(@NotNull(message = "jobId不能为空") Long jobId) {
        try {
            // Triggers one run now through the service, separate from the job's schedule.
            jobService.executeOnce(jobId);
            return JsonResult.OK("立即执行成功");
        } catch (Exception e) {
            return JsonResult.ERROR("立即执行失败，原因是：" + e.getMessage());
        }
    }

    @ApiOperation("分页查询任务运行记录")
    @RequestMapping(value = "/pageRunLog")
    public JsonResult<BaseJobLog> pageRunLog(PageRequest<BaseJobLog> pageRequest, Long jobId, JobLogStatus jobLogStatus) {
        try {
            // Both jobId and jobLogStatus are optional filters, passed through to the service.
            pageRequest = jobLogService.pageJobLog(pageRequest, jobId, jobLogStatus);
            return JsonResult.OK("定时任务运行记录分页查询成功").data(pageRequest);
        } catch (Exception e) {
            return JsonResult.ERROR("定时任务运行记录分页查询失败，原因是：" + e.getMessage());
        }
    }


    /**
     * 首页面
     *
     * @return ModelAndView
     */
    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index() {
        // Returns the job list page template.
        return this.view("base/baseJob.html");
    }

    /**
     * Returns the template for editing a job.
     */
    @RequestMapping(value = "/form", method = RequestMethod.GET)
    public ModelAndView form() {
        return this.view("base/baseJob_form.html");
    }

    /**
     * Returns the run-history page template.
     */
    @RequestMapping(value = "/hisLog", method = RequestMethod.GET)
    public ModelAndView hisLog() {
        return this.view("base/baseJobLog.html");
    }

    @RequestMapping(value = "/jobLogErrorInfo", method = RequestMethod.GET)
    public ModelAndView jobLogErrorInfo(Long id) {
        // Loads the log record by id and passes it to the template under the key "joblog".
        BaseJobLog log = jobLogService.getById(id);
        return this.view("base/basejob_errorinfo.html", MapUtil.of("joblog", log));
    }
}
