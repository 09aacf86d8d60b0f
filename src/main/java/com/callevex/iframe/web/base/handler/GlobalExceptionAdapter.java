/*
 * Turns any exception into a JsonResult through a registry of adapters keyed by fully qualified
 * exception class name. The static block fills the registry with six adapters when the class is
 * loaded. adapterException first unwraps runtime exceptions to the cause worth reporting, logs it
 * with the request URL, then hands it to the adapter registered for its exact class. Lookup is by
 * exact name, so a subclass of a registered exception gets the generic error unless its own name
 * is registered.
 */
package com.callevex.iframe.web.base.handler;

import cn.dev33.satoken.exception.DisableServiceException;
import cn.dev33.satoken.exception.NotLoginException;
import cn.dev33.satoken.exception.NotPermissionException;
import cn.dev33.satoken.exception.NotRoleException;
import cn.dev33.satoken.exception.SaTokenException;
import cn.hutool.core.exceptions.ExceptionUtil;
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

/**
 * 统一处理异常，按异常类型转换为响应结果
 */
public class GlobalExceptionAdapter {

    private final static Logger log = LoggerFactory.getLogger(GlobalExceptionAdapter.class);

    /**
     * Contract for one adapter: supportExceptions names the classes it handles, and adapter builds
     * the response for an exception of one of those classes.
     */
    public interface ExceptionAdapter {
        /**
         * 支持解析的异常
         *
         * @return 异常名称
         */
        String[] supportExceptions();

        /**
         * 异常消息解析
         *
         * @param exception 异常
         * @return 响应结果
         */
        JsonResult adapter(Throwable exception);
    }

    /**
     * Shared mutable registry from class name to adapter. A later put for the same name replaces
     * the earlier adapter, so the order of registration decides which adapter owns a name.
     */
    public static Map<String, ExceptionAdapter> exceptionAdapterMap = new HashMap<>();

    // 添加适配器
    public static void addAdapter(ExceptionAdapter exceptionAdapter) {
        String[] exceptionClasses = exceptionAdapter.supportExceptions();
        // Every name the adapter supports is mapped to the same adapter instance.
        for (String clazzName : exceptionClasses) {
            exceptionAdapterMap.put(clazzName, exceptionAdapter);
        }
    }

    static {
        // Runs once at class initialization, so these six are registered before the first
        // adapterException call. Adapters added later through addAdapter can take over any of
        // these names.
        addAdapter(new HttpCommonExceptionAdapter());
        addAdapter(new HttpParamsValidExceptionAdapter());
        addAdapter(new HttpFileExceptionAdapter());
        addAdapter(new PersistenceExceptionAdapter());
        addAdapter(new AuthExceptionAdapter());
        addAdapter(new BizExceptionAdapter());
    }

    /**
     * For example, a RuntimeException wrapping a BizException yields the chain [RuntimeException,
     * BizException]. The wrapper has no adapter but the BizException does, so the BizException is
     * logged and passed to BizExceptionAdapter. A registered runtime exception such as
     * IllegalArgumentException matches itself at the head of the chain.
     */
    public static JsonResult adapterException(Throwable e) {
        // 判断是否为运行时异常，执行提取根异常操作
        if (e instanceof RuntimeException) {
            // Only runtime exceptions are unwrapped: the outermost exception in the cause chain
            // with a registered adapter is used, else the innermost cause. A checked exception is
            // matched as thrown.
            Throwable matched = null;
            for (Throwable t : ExceptionUtil.getThrowableList(e)) {
                if (exceptionAdapterMap.containsKey(t.getClass().getName())) {
                    matched = t;
                    break;
                }
            }
            e = matched != null ? matched : ExceptionUtil.getRootCause(e);
        }
        // Logs the chosen exception with its stack trace before dispatch, so adapters that return
        // fixed text still leave the detail in the log.
        log.error(StrUtil.format(">>> 请求异常，请求地址：{},异常信息:{}", CommonServletUtil.getRequest().getRequestURL(), e.getMessage()), e);
        if (exceptionAdapterMap.containsKey(e.getClass().getName())) {
            return exceptionAdapterMap.get(e.getClass().getName()).adapter(e);
        }
        // For an unregistered class, returns a default error result carrying the exception's own
        // message, which may be null.
        JsonResult result = JsonResult.ERROR();
        result.msg(e.getMessage());
        return result;
    }

    /**
     * Maps common request-level failures to the generic text 请求异常. Only illegal arguments and
     * unknown addresses get a different message.
     */
    public static class HttpCommonExceptionAdapter implements ExceptionAdapter {
        @Override
        public String[] supportExceptions() {
            return new String[]{
                    HttpRequestMethodNotSupportedException.class.getName(),    // 请求方式不支持
                    HttpMessageNotReadableException.class.getName(),           // 请求参数无法解析
                    HttpMediaTypeNotSupportedException.class.getName(),        // 415异常—媒体类型异常
                    IllegalArgumentException.class.getName(),                  // 非法参数
                    NoHandlerFoundException.class.getName(),                   // 404异常—地址未知
            };
        }

        @Override
        public JsonResult adapter(Throwable e) {
            JsonResult result = JsonResult.ERROR("请求异常");
            // An IllegalArgumentException passes its own message through to the response.
            if (e instanceof IllegalArgumentException) { // 非法参数异常处理
                result.msg(e.getMessage());
            } else if (e instanceof NoHandlerFoundException) { // 未知地址异常
                result.msg("未知的请求地址");
            }
            return result;
        }
    }

    /**
     * Handles validation and missing-parameter failures. The result starts with the exception's
     * message, which is replaced by the joined violation messages where the type allows them to be
     * extracted.
     */
    public static class HttpParamsValidExceptionAdapter implements ExceptionAdapter {
        @Override
        public String[] supportExceptions() {
            return new String[]{
                    MethodArgumentNotValidException.class.getName(),            // 实体对象参数校验异常
                    BindException.class.getName(),                              // 实体对象参数校验异常
                    ConstraintViolationException.class.getName(),               // 单个参数校验异常
                    MissingServletRequestParameterException.class.getName()     // 请求参数缺少异常
            };
        }

        @Override
        public JsonResult adapter(Throwable e) {
            JsonResult result = JsonResult.ERROR(e.getMessage());
            // 参数校验异常
            if (e instanceof BindException) {
                BindException exception = (BindException) e;
                result.msg(getArgNotValidMessage(exception.getBindingResult()));
            } else if (e instanceof ConstraintViolationException) {
                ConstraintViolationException exception = (ConstraintViolationException) e;
                result.msg(getArgNotValidMessage(exception.getConstraintViolations()));
            } else if (e instanceof MissingServletRequestParameterException) {
                MissingServletRequestParameterException exception = (MissingServletRequestParameterException) e;
                // 参数缺失异常
                result.msg(exception.getMessage());
            }
            return result;
        }

        /**
         * 参数校验提取文字内容
         *
         * @param bindingResult 参数校验对象
         * @return 错误文字描述
         */
        public String getArgNotValidMessage(BindingResult bindingResult) {
            // A null binding result gives an empty message instead of an exception.
            if (ObjectUtil.isNull(bindingResult)) {
                return "";
            }
            StringBuilder stringBuilder = StrUtil.builder();
            List<ObjectError> allErrorInfos = bindingResult.getAllErrors();
            // 获取错误信息
            for (ObjectError error : allErrorInfos) {
                // Each message gets a leading comma, and the first comma is then stripped. Errors
                // 'a' and 'b' give ',a,b' and then 'a,b'; no errors give ''.
                stringBuilder.append(",").append(error.getDefaultMessage());
            }
            return StrUtil.removePrefix(stringBuilder.toString(), ",");
        }

        /**
         * 参数校验提取文字内容
         *
         * @param constraintViolationSet 参数校验对象
         * @return 错误文字描述
         */
        public static String getArgNotValidMessage(Set<ConstraintViolation<?>> constraintViolationSet) {
            if (ObjectUtil.isEmpty(constraintViolationSet)) {
                return "";
            }
            StringBuilder stringBuilder = StrUtil.builder();
            // Messages are joined the same way as in the BindingResult variant. Their order
            // follows the set's iteration order.
            for (ConstraintViolation<?> constraintViolation : constraintViolationSet) {
                stringBuilder.append(",").append(constraintViolation.getMessage());
            }
            return StrUtil.removePrefix(stringBuilder.toString(), ",");
        }
    }

    public static class HttpFileExceptionAdapter implements ExceptionAdapter {
        @Override
        public String[] supportExceptions() {
            return new String[]{
                    MultipartException.class.getName(),                         // 文件异常
                    MissingServletRequestPartException.class.getName(),         // 400异常—文件异常
            };
        }

        @Override
        public JsonResult adapter(Throwable e) {
            // Both file errors get this fixed text; the exception's detail appears only in the log
            // written by adapterException.
            JsonResult result = JsonResult.ERROR("文件上传异常");
            return result;
        }
    }

    public static class PersistenceExceptionAdapter implements ExceptionAdapter {
        @Override
        public String[] supportExceptions() {
            return new String[]{
                    PersistenceException.class.getName(),                   // 数据库持久化异常
            };
        }

        @Override
        public JsonResult adapter(Throwable e) {
            // Database failures get this fixed text, and the SQL or driver message goes only to
            // the log, not into the response.
            JsonResult result = JsonResult.ERROR("数据库持久化异常");
            if (e instanceof PersistenceException) {

            }
            return result;
        }
    }

    public static class AuthExceptionAdapter implements ExceptionAdapter {
        @Override
        public String[] supportExceptions() {
            return new String[]{
                    SaTokenException.class.getName(),                       // Token 异常
                    NotLoginException.class.getName(),                      // 未登录异常
                    NotPermissionException.class.getName(),                 // 权限码验证异常
                    NotRoleException.class.getName()                        // 角色验证异常
            };
        }

        @Override
        public JsonResult adapter(Throwable e) {
            // Fallback text only; every branch below assigns a new result.
            JsonResult result = JsonResult.ERROR("权限认证异常");
            // The subtype checks come before the SaTokenException branch, which would also match
            // any of them that extend it.
            if (e instanceof NotLoginException) {
                NotLoginException notLoginException = (NotLoginException) e;
                // Not being logged in maps to code 401; role, permission and ban failures map to
                // 403.
                result = JsonResult.ERROR(notLoginException.getMessage()).code(401);
            } else if (e instanceof NotRoleException) {
                NotRoleException notRoleException = (NotRoleException) e;
                // The message names the missing role and the servlet path of the request, e.g.
                // 无此角色：admin，接口地址：/user/add.
                result = JsonResult.ERROR("无此角色：" + notRoleException.getRole() + "，接口地址：" + CommonServletUtil.getRequest().getServletPath()).code(403);
            } else if (e instanceof NotPermissionException) {
                NotPermissionException notPermissionException = (NotPermissionException) e;
                result = JsonResult.ERROR("无此权限：" + notPermissionException.getPermission()).code(403);
            } else if (e instanceof DisableServiceException) {
                DisableServiceException disableServiceException = (DisableServiceException) e;
                // getDisableTime is reported as the number of seconds until the ban lifts.
                result = JsonResult.ERROR("账号被封禁：" + disableServiceException.getDisableTime() + "秒后解封").code(403);
            } else if (e instanceof SaTokenException) {
                SaTokenException saTokenException = (SaTokenException) e;
                // Other Sa-Token errors keep the library's message and the default code of
                // JsonResult.ERROR.
                result = JsonResult.ERROR(saTokenException.getMessage());
            } else {
                // Anything else is logged again with the request URL and answered with a generic
                // message.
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
                    BizException.class.getName(),
            };
        }

        @Override
        public JsonResult adapter(Throwable e) {
            // Starts from the auth-failure text, which a BizException replaces with its own
            // message, so the response shows the business error text.
            JsonResult result = JsonResult.ERROR("权限认证异常");
            if (e instanceof BizException) {
                BizException exception = (BizException) e;
                result.msg(exception.getMessage());
            }
            return result;
        }
    }
}
