/*
 * Builds one operation-log record per intercepted call and publishes it as an application event.
 * beginLog must run first: it reads the OptLog annotation, loads the call's arguments and the
 * current login user into a SpEL context, fills title, type, operator, URL, IP and method names,
 * and can add a JSON dump of the arguments. One endLog overload then sets the success flag,
 * elapsed time and response or stack-trace text, evaluates the error expression on failure, and
 * publishes the record. Without the annotation no record is built and endLog returns without
 * publishing.
 */
package com.callevex.iframe.web.base.aspect;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.alibaba.fastjson2.JSON;
import com.callevex.iframe.web.base.entity.BaseLogOpt;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.event.OptLogEvent;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.utils.SecurityUtil;
import com.callevex.iframe.web.common.utils.ServletUtils;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.core.io.Resource;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.http.ResponseEntity;
import org.springframework.ui.Model;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

/**
 * Holds mutable per-call state, so one instance serves exactly one join point.
 */
public class OptLogger {
    private static final ParameterNameDiscoverer PARAMETER_NAME_DISCOVERER = new DefaultParameterNameDiscoverer();
    private static final ExpressionParser PARSER = new SpelExpressionParser();

    private final ProceedingJoinPoint joinPoint;
    /**
     * Annotation expressions read from this context: each argument by its parameter name,
     * LOGIN_USER, and on failure _errorMsg.
     */
    private final StandardEvaluationContext context;

    private long startTime;
    /**
     * Stays null until beginLog finds the annotation; both endLog methods treat null as nothing to
     * log.
     */
    private BaseLogOpt baseLogOpt;
    private OptLog logAnno;

    public OptLogger(ProceedingJoinPoint joinPoint) {
        this.joinPoint = joinPoint;
        this.context = new StandardEvaluationContext();
    }

    public void beginLog() {
        // Taken before the annotation lookup, so the logged time cost also covers building the
        // record.
        this.startTime = System.currentTimeMillis();
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        this.logAnno = method.getAnnotation(OptLog.class);
        if (logAnno == null) {
            return;
        }
        Map<String, Object> paramsMap = buildParamsMap(method, joinPoint);
        context.setVariables(paramsMap);
        // Set after setVariables, so an argument that happens to be named LOGIN_USER is replaced
        // by the login user.
        context.setVariable("LOGIN_USER", SecurityUtil.getLoginUser());
        // Must follow the variable setup because the operator expression is evaluated inside it,
        // and must precede setRequestInfo, which writes into the record it creates.
        buildOptLogByAnno(method);
        setRequestInfo(paramsMap);
    }

    public void endLog(Throwable throwable) {
        if (null == baseLogOpt) {
            return;
        }
        // Failure is stored as 0 and success as 1.
        baseLogOpt.setSuccessed(0);
        baseLogOpt.setTimeCost(System.currentTimeMillis() - this.startTime);
        if (throwable != null) {
            // Stack trace text is limited to 2000 characters.
            baseLogOpt.setResponseResult(ExceptionUtil.stacktraceToString(throwable, 2000));
            if (StrUtil.isNotBlank(logAnno.error())) {
                // The root cause's message is exposed as #_errorMsg; the description is only
                // replaced when the annotation's error expression is non-blank.
                context.setVariable("_errorMsg", ExceptionUtil.getRootCause(throwable).getMessage());
                baseLogOpt.setOptDescription(PARSER.parseExpression(logAnno.error()).getValue(context, String.class));
            }
        }
        sendLog();
    }

    public void endLog(Object result) {
        if (null == baseLogOpt) {
            return;
        }
        baseLogOpt.setSuccessed(1);
        baseLogOpt.setTimeCost(System.currentTimeMillis() - this.startTime);
        // A null result or logResponse set to false leaves the response field unset, but the
        // record is still sent.
        if (logAnno.logResponse() && result != null) {
            if (result instanceof ModelAndView) {
                baseLogOpt.setResponseResult("ModelAndView(" + ((ModelAndView) result).getViewName() + ")");
            } else if (result instanceof Throwable) {
                baseLogOpt.setResponseResult(ExceptionUtil.stacktraceToString((Throwable) result, 2000));
            } else if (result instanceof ResponseEntity) {
                ResponseEntity<?> re = ((ResponseEntity) result);
                // Resource bodies (bytes or files) are replaced with a placeholder so their content is
                // not serialized into the log; serializing a file resource opens it for writing.
                if (re.getBody() instanceof Resource) {
                    baseLogOpt.setResponseResult("[字节数据]");
                } else {
                    // Other response bodies are serialized whole and then shortened at 2000
                    // characters, e.g. a 5000-character JSON keeps only its start.
                    baseLogOpt.setResponseResult(StrUtil.maxLength(JSON.toJSONString(result), 2000));
                }
            } else {
                baseLogOpt.setResponseResult(StrUtil.maxLength(JSON.toJSONString(result), 2000));
            }
        }
        sendLog();
    }

    private void sendLog() {
        // Hands the record to whatever listeners handle OptLogEvent; nothing is persisted here.
        SpringUtil.publishEvent(new OptLogEvent(baseLogOpt));
    }

    private void setRequestInfo(Map<String, Object> paramsMap) {
        // Servlet request, response, Model and LoginUser arguments are left out of the JSON, and a
        // MultipartFile is reduced to getName() and its size so the file content is not
        // serialized.
        if (logAnno.logRequest()) {
            Map<String, Object> logParams = new HashMap<>();
            for (String key : paramsMap.keySet()) {
                Object value = paramsMap.get(key);
                if (value instanceof HttpServletRequest) {
                    continue;
                }
                if (value instanceof HttpServletResponse) {
                    continue;
                }
                if (value instanceof Model) {
                    continue;
                }
                if (value instanceof LoginUser) {
                    continue;
                }
                if (value instanceof MultipartFile) {
                    MultipartFile file = (MultipartFile) value;
                    Map<String, Object> fileInfo = new HashMap<>();
                    fileInfo.put("fileName", file.getName());
                    fileInfo.put("fileSize", file.getSize());
                    logParams.put(key, fileInfo);
                    continue;
                }
                logParams.put(key, value);
            }
            // Keys come from a HashMap, so their order in the JSON is not the parameter order.
            baseLogOpt.setRequestContent(JSON.toJSONString(logParams));
        }
    }

    public void buildOptLogByAnno(Method method) {
        baseLogOpt = new BaseLogOpt();
        baseLogOpt.setOptTitle(logAnno.title());
        baseLogOpt.setOptType(logAnno.type());
        // With an operator expression the name comes from SpEL and userId is left unset; otherwise
        // the login user supplies both, falling back to 0 and "无" when nobody is logged in.
        if (StrUtil.isNotEmpty(logAnno.operator())) {
            baseLogOpt.setOperatorName(PARSER.parseExpression(logAnno.operator()).getValue(context, String.class));
        } else {
            LoginUser loginUser = SecurityUtil.getLoginUser();
            baseLogOpt.setUserId(loginUser == null ? 0L : loginUser.getUserId());
            baseLogOpt.setOperatorName(loginUser == null ? "无" : loginUser.getEmpName());
        }
        HttpServletRequest req = ServletUtils.getRequest();
        baseLogOpt.setRequestUrl(req.getRequestURI());
        baseLogOpt.setOptIp(ServletUtils.getClientIp());
        baseLogOpt.setHttpMethod(req.getMethod());
        // Gives values such as BaseCacheMonitorController.treeCache.
        baseLogOpt.setJavaMethod(method.getDeclaringClass().getSimpleName() + "." + method.getName());
        baseLogOpt.setOptTime(new Date());
    }

    public Map<String, Object> buildParamsMap(Method method, ProceedingJoinPoint joinPoint) {
        // Names can be null when they cannot be discovered; the map is then empty and expressions
        // referring to parameters see null.
        String[] names = PARAMETER_NAME_DISCOVERER.getParameterNames(method);
        Map<String, Object> paramsMap = MapUtil.newHashMap();
        if (ArrayUtil.isNotEmpty(names)) {
            for (int i = 0; i < names.length; i++) {
                // Arguments are matched to names by position.
                Object arg = joinPoint.getArgs()[i];
                paramsMap.put(names[i], arg);
            }
        }
        return paramsMap;
    }
}
