package com.callevex.iframe.web.workflow.engine.service;

import org.springframework.stereotype.Service;

/**
 * 流程图服务
 */
@Service
public class WorkFlowService {
}
