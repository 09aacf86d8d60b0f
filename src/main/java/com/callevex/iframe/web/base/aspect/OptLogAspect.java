/*
 * Wraps each method annotated with OptLog so that a fresh OptLogger records the call before and
 * after it runs. Exceptions raised while logging are written to the error log and swallowed, so
 * they do not replace the method's own result or exception.
 */
package com.callevex.iframe.web.base.aspect;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class OptLogAspect {
    private static final Logger log = LoggerFactory.getLogger(OptLogAspect.class);

    @Pointcut("@annotation(com.callevex.iframe.web.common.anno.OptLog)")
    public void optLogPointCut() {
    }

    @Around("optLogPointCut()")
    public Object aroundOptLog(ProceedingJoinPoint joinPoint) throws Throwable {
        // A new OptLogger is made per call because it keeps per-invocation state such as the start
        // time and the record being built.
        OptLogger logger = new OptLogger(joinPoint);
        try {
            logger.beginLog();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        try {
            Object result = joinPoint.proceed();
            try {
                logger.endLog(result);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            return result;
        } catch (Throwable throwable) {
            try {
                // The static type Throwable selects the endLog(Throwable) overload, which marks
                // the record as failed; endLog(result) above takes the Object overload and marks
                // success.
                logger.endLog(throwable);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            // The throwable from the method is rethrown as it is, so callers see its own type.
            throw throwable;
        }
    }
}
