package com.callevex.iframe.web.module.exception;

/**
 * 模块加载异常，如内置字典、参数、菜单编码重复
 */
public class ModuleException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * This is unchecked, so throwing it from the startup scan makes bean initialization fail.
     */
    public ModuleException(String message) {
        super(message);
    }
}
