/*
 * Uniform response envelope holding a success flag, a code, a message and data. The static
 * factories set success and code as a pair, true/200 or false/500. They return raw types so the
 * result can be assigned to any JsonResult<X>. The chained data, msg and code setters change the
 * same instance and return it, so a whole result is built in one expression.
 */
package com.callevex.iframe.web.common.pojo;

import cn.hutool.core.util.StrUtil;

import java.io.Serializable;

import lombok.Data;

/**
 * 接口统一返回结果
 * <p>
 * 静态构造方法返回原始类型，便于 {@code JsonResult<List<X>> r = JsonResult.OK().data(list)} 这样的赋值。
 *
 * @param <T> 数据类型
 */
@Data
@SuppressWarnings({"rawtypes", "unchecked"})
public class JsonResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 成功状态码
     */
    public static final int OK_CODE = 200;

    /**
     * 失败状态码
     */
    public static final int ERROR_CODE = 500;

    /**
     * 是否成功
     */
    private Boolean success;

    /**
     * 状态码
     */
    private Integer code;

    /**
     * 提示信息
     */
    private String msg;

    /**
     * 数据
     */
    private T data;

    // Leaves every field null; only the OK and ERROR factories set success and code.
    public JsonResult() {
    }

    // Used only by the factories so that success and code start as a matching pair; code() can
    // still change the code alone afterwards.
    private JsonResult(boolean success, int code, String msg) {
        this.success = success;
        this.code = code;
        this.msg = msg;
    }

    /**
     * 成功
     */
    public static JsonResult OK() {
        return OK("操作成功");
    }

    /**
     * 成功，带提示信息
     */
    public static JsonResult OK(String msg) {
        return new JsonResult(true, OK_CODE, msg);
    }

    /**
     * 失败
     */
    public static JsonResult ERROR() {
        return ERROR("操作失败");
    }

    /**
     * 失败，带提示信息
     */
    public static JsonResult ERROR(String msg) {
        return new JsonResult(false, ERROR_CODE, msg);
    }

    /**
     * 失败，提示信息为模板，{} 依次替换为参数
     */
    public static JsonResult ERROR(String template, Object... args) {
        // ("id {} missing", 5) gives the message "id 5 missing"; a call with a single String
        // resolves to the one-argument overload instead.
        return ERROR(StrUtil.format(template, args));
    }

    /**
     * 设置数据
     */
    public JsonResult<T> data(Object data) {
        // Unchecked cast: the value is stored as given, and a mismatch with T shows up only when a
        // caller reads data as T.
        this.data = (T) data;
        return this;
    }

    /**
     * 设置提示信息
     */
    public JsonResult<T> msg(String msg) {
        this.msg = msg;
        return this;
    }

    /**
     * 设置状态码
     */
    public JsonResult<T> code(int code) {
        this.code = code;
        return this;
    }
}
