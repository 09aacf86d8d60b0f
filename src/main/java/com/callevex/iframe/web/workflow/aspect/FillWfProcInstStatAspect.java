/*
 * Around advice for methods annotated with TransWfStat. Before the call, it passes the
 * annotation's data-permission type, the method and its arguments to
 * WfStatusQueryPrefillService.prefill. After the call, it hands the result and the annotation's
 * business-key field to IWfStatusTransApi.trans. A failure in trans is logged and the original
 * result is still returned, while exceptions from the advised method propagate unchanged.
 */
package com.callevex.iframe.web.workflow.aspect;

import com.callevex.iframe.web.common.interfaces.IWfStatusTransApi;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class FillWfProcInstStatAspect {

    private static final Logger log = LoggerFactory.getLogger(FillWfProcInstStatAspect.class);

    @Autowired
    private IWfStatusTransApi wfStatusTransApi;

    @Autowired
    private WfStatusQueryPrefillService queryPrefillService;


    @Pointcut("@annotation(com.callevex.iframe.web.workflow.aspect.TransWfStat)")
    public void pointCut(){
    }


    @Around("pointCut()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {

        MethodSignature methodSignature = ((MethodSignature) joinPoint.getSignature());

        Object[] args = joinPoint.getArgs();
        Method method = methodSignature.getMethod();
        // NORMAL is used when the annotation's permType is null.
        String dataPermType = DataPermType.NORMAL.name();

        TransWfStat stat = method.getAnnotation(TransWfStat.class);

        String bizKey = stat.bizKeyField();

        if (null != stat.permType()){
            dataPermType  = stat.permType().name();
        }

        // Prefill runs before the advised method executes.
        queryPrefillService.prefill(dataPermType, method, args);

        try {

            // 执行方法
            Object result =  joinPoint.proceed();

            try {
                // A failing translation is only logged, so the caller still gets the untranslated
                // result.
                wfStatusTransApi.trans(bizKey, result);
            }catch (Exception e){
                log.error(e.getMessage(), e);
            }

            return result;

        }catch (Throwable throwable){
            throw throwable;
        }
    }

}
