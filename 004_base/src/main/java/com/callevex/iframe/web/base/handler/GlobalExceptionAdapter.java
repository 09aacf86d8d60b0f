/*
 * Turns exceptions into JsonResult error responses through a registry keyed by fully qualified
 * class name. The static block fills the shared map once, when the class is initialised.
 * addAdapter stores one entry for each name that an adapter reports. adapterException logs the
 * failure and looks up the exception's class and then each superclass in turn. The first adapter
 * it finds builds the reply; if none is found, a generic error carrying the exception's own
 * message is returned.
 */
package com.callevex.iframe.web.base.handler;

import cn.dev33.satoken.exception.DisableServiceException;
import cn.dev33.satoken.exception.NotLoginException;
import cn.dev33.satoken.exception.NotPermissionException;
import cn.dev33.satoken.exception.NotRoleException;
import cn.dev33.satoken.exception.SaTokenException;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.utils.CommonServletUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.apache.ibatis.exceptions.PersistenceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.multipart.MultipartException;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.NoHandlerFoundException;

public class GlobalExceptionAdapter {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionAdapter.class);

    /**
     * supportExceptions returns class names that become map keys. adapter then receives any
     * exception whose class, or one of its superclasses, carries one of those names.
     */
    public interface ExceptionAdapter {

        /**
         * 返回支持的异常类名
         */
        public String[] supportExceptions();

        /**
         * 异常转换为JsonResult
         */
        public JsonResult adapter(Exception e);

    }

    /**
     * Keys are Class.getName values and matching is by exact name, so only the superclass chain is
     * searched and implemented interfaces are never consulted.
     */
    public static Map<String, ExceptionAdapter> exceptionAdapterMap = new HashMap<>();

    static {
        // If two adapters claimed the same name, the later registration would overwrite the
        // earlier one; the six shown here claim distinct names.
        addAdapter(new HttpCommonExceptionAdapter());
        addAdapter(new HttpParamsValidExceptionAdapter());
        addAdapter(new HttpFileExceptionAdapter());
        addAdapter(new PersistenceExceptionAdapter());
        addAdapter(new AuthExceptionAdapter());
        addAdapter(new BizExceptionAdapter());
    }

    /**
     * 添加指定的异常适配器
     */
    public static void addAdapter(ExceptionAdapter exceptionAdapter) {
        // Every returned name is mapped to this same adapter instance.
        String[] exceptionClasses = exceptionAdapter.supportExceptions();
        for (String clazzName : exceptionClasses) {
            exceptionAdapterMap.put(clazzName, exceptionAdapter);
        }
    }

    /**
     * 适配异常信息
     */
    public static JsonResult adapterException(Exception e) {
        // The message is logged together with the request URL, and the next line logs the full
        // stack trace.
        log.error(">>> 请求异常，请求地址：{},异常信息:{}", CommonServletUtil.getRequest().getRequestURL(), e.getMessage());
        log.error(e.getMessage(), e);
        // 按异常类型及其父类查找适配器
        Class<?> clazz = e.getClass();
        // For example, NumberFormatException is not registered, but its superclass
        // IllegalArgumentException is, so HttpCommonExceptionAdapter answers it. The loop stops
        // once getSuperclass returns null above Object.
        while (clazz != null) {
            ExceptionAdapter exceptionAdapter = exceptionAdapterMap.get(clazz.getName());
            if (exceptionAdapter != null) {
                return exceptionAdapter.adapter(e);
            }
            clazz = clazz.getSuperclass();
        }
        // Reached when no class in the chain is registered; the reply then carries the raw
        // exception message, which may be null.
        JsonResult result = JsonResult.ERROR();
        result.msg(e.getMessage());
        return result;
    }

    /**
     * Every supported exception gets the generic "请求异常" text, except the two types that are given
     * specific wording.
     */
    public static class HttpCommonExceptionAdapter implements ExceptionAdapter {

        @Override
        public String[] supportExceptions() {
            return new String[]{
                    HttpRequestMethodNotSupportedException.class.getName(),
                    HttpMessageNotReadableException.class.getName(),
                    HttpMediaTypeNotSupportedException.class.getName(),
                    IllegalArgumentException.class.getName(),
                    NoHandlerFoundException.class.getName()
            };
        }

        @Override
        public JsonResult adapter(Exception e) {
            JsonResult result = JsonResult.ERROR("请求异常");
            // This is an instanceof test, so subclasses that reached this adapter through the
            // superclass walk also get the parameter message.
            if (e instanceof IllegalArgumentException) {
                result.msg("参数传递异常");
            } else if (e instanceof NoHandlerFoundException) {
                result.msg("未知的请求地址");
            }
            return result;
        }
    }

    public static class HttpParamsValidExceptionAdapter implements ExceptionAdapter {

        @Override
        public String[] supportExceptions() {
            return new String[]{
                    MethodArgumentNotValidException.class.getName(),
                    BindException.class.getName(),
                    ConstraintViolationException.class.getName(),
                    MissingServletRequestParameterException.class.getName(),
            };
        }

        @Override
        public JsonResult adapter(Exception e) {
            // The exception's own message is the default, and it stays for any registered type
            // that none of the branches below matches.
            JsonResult result = JsonResult.ERROR(e.getMessage());
            // Any subclass of BindException also takes this branch, so its binding errors are
            // joined instead of the default text being used.
            if (e instanceof BindException) {
                BindException exception = (BindException) e;
                result.msg(getArgNotValidMessage(exception.getBindingResult()));
            } else if (e instanceof ConstraintViolationException) {
                ConstraintViolationException exception = (ConstraintViolationException) e;
                result.msg(getArgNotValidMessage(exception.getConstraintViolations()));
            } else if (e instanceof MissingServletRequestParameterException) {
                MissingServletRequestParameterException exception = (MissingServletRequestParameterException) e;
                result.msg(exception.getMessage());
            }
            return result;
        }

        /**
         * 获取所有的 参数错误信息，通过逗号拼接返回
         *
         * @param bindingResult 参数错误信息
         * @return 参数错误信息
         */
        public String getArgNotValidMessage(BindingResult bindingResult) {
            if (ObjectUtil.isNull(bindingResult)) {
                return "";
            }
            StringBuilder stringBuilder = StrUtil.builder();
            // 获取错误信息
            List<ObjectError> allErrorInfos = bindingResult.getAllErrors();
            for (ObjectError error : allErrorInfos) {
                stringBuilder.append(",").append(error.getDefaultMessage());
            }
            return StrUtil.removePrefix(stringBuilder.toString(), ",");
        }

        /**
         * 获取所有的 参数错误信息，通过逗号拼接返回
         *
         * @param constraintViolationSet 数据校验错误集合
         * @return 数据校验错误
         */
        public static String getArgNotValidMessage(Set<ConstraintViolation<?>> constraintViolationSet) {
            // isEmpty treats both null and an empty set as "". Messages appear in the set's
            // iteration order and are joined with commas in the same way as the BindingResult
            // overload.
            if (ObjectUtil.isEmpty(constraintViolationSet)) {
                return "";
            }
            StringBuilder stringBuilder = StrUtil.builder();
            for (ConstraintViolation<?> constraintViolation : constraintViolationSet) {
                stringBuilder.append(",").append(constraintViolation.getMessage());
            }
            return StrUtil.removePrefix(stringBuilder.toString(), ",");
        }

    }

    /**
     * Both multipart types get one fixed text; the details appear only in the log written by
     * adapterException.
     */
    public static class HttpFileExceptionAdapter implements ExceptionAdapter {

        @Override
        public String[] supportExceptions() {
            return new String[]{
                    MultipartException.class.getName(),
                    MissingServletRequestPartException.class.getName()
            };
        }

        @Override
        public JsonResult adapter(Exception e) {
            JsonResult result = JsonResult.ERROR("文件上传异常");
            return result;
        }
    }

    public static class PersistenceExceptionAdapter implements ExceptionAdapter {

        @Override
        public String[] supportExceptions() {
            return new String[]{
                    PersistenceException.class.getName()
            };
        }

        @Override
        public JsonResult adapter(Exception e) {
            // Callers see a fixed database error text, while the underlying cause is only logged.
            JsonResult result = JsonResult.ERROR("数据库持久化异常");
            if (e instanceof PersistenceException) {
            }
            return result;
        }
    }

    /**
     * Registered under SaTokenException alone, so its subclasses reach this adapter through the
     * superclass walk. Because of that, the subclass checks must come before the SaTokenException
     * branch, or every one of them would fall into it.
     */
    public static class AuthExceptionAdapter implements ExceptionAdapter {

        @Override
        public String[] supportExceptions() {
            return new String[]{
                    SaTokenException.class.getName()
            };
        }

        @Override
        public JsonResult adapter(Exception e) {
            JsonResult result = JsonResult.ERROR("权限认证异常");
            if (e instanceof NotLoginException) {
                NotLoginException notLoginException = (NotLoginException) e;
                // Unauthenticated requests keep the library's message and get code 401, while the
                // role, permission and ban cases below use 403.
                result = JsonResult.ERROR(notLoginException.getMessage()).code(401);
            } else if (e instanceof NotRoleException) {
                NotRoleException notRoleException = (NotRoleException) e;
                // The reply names the missing role and the servlet path that was requested.
                result = JsonResult.ERROR("无此角色：" + notRoleException.getRole() + "，接口地址：" + CommonServletUtil.getRequest().getServletPath()).code(403);
            } else if (e instanceof NotPermissionException) {
                // 无此权限
                NotPermissionException notPermissionException = (NotPermissionException) e;
                result = JsonResult.ERROR("无此权限：" + notPermissionException.getPermission()).code(403);
            } else if (e instanceof DisableServiceException) {
                // 账号被封禁
                DisableServiceException disableServiceException = (DisableServiceException) e;
                // getDisableTime is reported as a number of seconds until the ban ends.
                result = JsonResult.ERROR("账号被封禁：" + disableServiceException.getDisableTime() + "秒后解封").code(403);
            } else if (e instanceof SaTokenException) {
                SaTokenException saTokenException = (SaTokenException) e;
                result = JsonResult.ERROR(saTokenException.getMessage());
            } else {
                // Lookup routes only the SaTokenException hierarchy here, so this branch serves
                // calls made with other exceptions; the stack trace is logged again here.
                log.error(">>> 服务器未知异常，请求地址：{}，具体信息：", CommonServletUtil.getRequest().getRequestURL(), e);
                result = JsonResult.ERROR("服务器未知异常");
            }
            return result;
        }

    }

    public static class BizExceptionAdapter implements ExceptionAdapter {

        @Override
        public String[] supportExceptions() {
            return new String[]{
                    BizException.class.getName()
            };
        }

        @Override
        public JsonResult adapter(Exception e) {
            // The default text is always replaced by the BizException's own message, since lookup
            // sends only BizException and its subclasses to this adapter.
            JsonResult result = JsonResult.ERROR("权限认证异常");
            if (e instanceof BizException) {
                BizException exception = (BizException) e;
                result.msg(exception.getMessage());
            }
            return result;
        }
    }

}
