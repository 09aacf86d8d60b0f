/*
 * Quartz job class that defines three job-data-map keys, for an xxl-job method, its @XxlJob
 * annotation and the bean it is called on. It also holds a helper that resolves a no-argument
 * method by name, while executeInternal itself performs no work.
 */
package com.callevex.iframe.web.base.util;

import com.callevex.iframe.web.common.exception.BizException;

import java.lang.reflect.Method;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * xxl-job定时触发任务处理
 *
 */
public class XxlJobTriggerJob extends QuartzJobBean {
    private static final Logger log = LoggerFactory.getLogger(XxlJobTriggerJob.class);

    /**
     * xxl-job的执行方法
     */
    public final static String JOB_PARAM_KEY_XXL_JOB_METHOD = "JOB_PARAM_KEY_XXL_JOB_METHOD";

    /**
     * xxl-job方法上标注的@XxlJob注解
     */
    public final static String JOB_PARAM_KEY_XXL_JOB_ANNO = "JOB_PARAM_KEY_XXL_JOB_ANNO";

    /**
     * xxl-job方法的实例对象
     */
    public final static String JOB_PARAM_KEY_XXL_JOB_BEAN = "JOB_PARAM_KEY_XXL_JOB_BEAN";

    @Override
    protected void executeInternal(JobExecutionContext context) {
    }

    /**
     * 获取可访问的反射方法
     *
     * @param clazz      反射类
     * @param methodName 反射方法（注意这里只能是单个方法名，不能携带参数）
     * @return 方法名为空时返回null，否则返回已设为可访问的方法
     */
    private Method checkMethod(Class<?> clazz, String methodName) {
        // The method stays null when methodName is empty, so the caller gets null without any
        // lookup.
        Method method = null;
        // 访问方法
        if (methodName.length() > 0) {
            try {
                // getDeclaredMethod with no parameter types matches only a no-argument method
                // declared on clazz itself, not an inherited one. setAccessible lets a private
                // method be invoked. A missing method becomes a BizException that names the class
                // and method.
                method = clazz.getDeclaredMethod(methodName);
                method.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new BizException("xxl-job method[ " + clazz + "#" + methodName + "]访问失败");
            }
        }
        return method;
    }
}
