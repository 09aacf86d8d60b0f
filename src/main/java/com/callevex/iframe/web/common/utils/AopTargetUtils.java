/*
 * Unwraps Spring AOP proxies one layer at a time to reach the underlying object; an argument that
 * is not a proxy is returned unchanged.
 */
package com.callevex.iframe.web.common.utils;

import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;

/**
 * AOP代理工具
 */
public class AopTargetUtils {

    /**
     * 获取代理对象背后的目标对象，逐层解开代理；不是代理时返回其自身
     */
    public static Object getTarget(Object proxy) throws Exception {
        Object target = proxy;
        while (AopUtils.isAopProxy(target) && target instanceof Advised) {
            Object inner = ((Advised) target).getTargetSource().getTarget();
            // If a target source yields null, the loop stops and returns the innermost proxy
            // reached so far.
            if (inner == null) {
                break;
            }
            target = inner;
        }
        return target;
    }
}
