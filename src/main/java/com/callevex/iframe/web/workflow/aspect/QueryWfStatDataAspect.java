/*
 * Around advice for every method carrying QueryWfStatData. It reads the annotation and lets the
 * prefill service write business keys into the method's own argument objects. It then runs the
 * method with those same objects, so the keys are in place before the method body builds its
 * query.
 */
package com.callevex.iframe.web.workflow.aspect;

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
public class QueryWfStatDataAspect {

    private static final Logger log = LoggerFactory.getLogger(QueryWfStatDataAspect.class);

    @Autowired
    private QueryWfStatDataPrefillService prefillService;

    @Pointcut("@annotation(com.callevex.iframe.web.workflow.aspect.QueryWfStatData)")
    public void pointCut() {
    }

    @Around("pointCut()")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Object[] args = joinPoint.getArgs();
        Method method = signature.getMethod();
        QueryWfStatData stat = method.getAnnotation(QueryWfStatData.class);
        String bizKeyField = stat.bizKeyField();

        // Runs before proceed, so an exception thrown here stops the call before the target method
        // starts.
        prefillService.prefill(stat, method, args);

        Object proceed = null;
        try {
            // proceed() without arguments reuses the original argument array, whose objects the
            // prefill has already changed; any throwable from the target reaches the caller
            // unchanged.
            proceed = joinPoint.proceed();
        } catch (Throwable throwable) {
            throw throwable;
        }
        return proceed;
    }

}
