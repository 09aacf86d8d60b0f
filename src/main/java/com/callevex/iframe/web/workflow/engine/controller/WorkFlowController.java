/*
 * Spring REST controller under base path /workflow, tagged for Swagger and with method validation
 * enabled, holding a WorkFlowService.
 */
package com.callevex.iframe.web.workflow.engine.controller;

import com.callevex.iframe.web.workflow.engine.service.WorkFlowService;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @className: WorkFlowController
 * @description: 流程图
 */
@Api(tags = "流程控制器")
@RestController
@Validated
@RequestMapping("/workflow")
public class WorkFlowController {
    /**
     * Injected by Spring after construction, so this field is still null inside any constructor.
     */
    @Autowired
    WorkFlowService flowService;
}
