/*
 * Fixed user-facing messages for the three login failures: wrong credentials, a disabled account,
 * and an account outside its validity period.
 */
package com.callevex.iframe.web.common.enums;

/**
 * 登录认证异常
 */
public enum AuthExceptionEnum {

    ACCOUNT_ERROR("账号或密码错误"),
    ACCOUNT_DISABLED("账号已被禁用"),
    ACCOUNT_INVALID("账号不在有效期内");

    private final String value;

    AuthExceptionEnum(String value) {
        this.value = value;
    }

    /**
     * @return 提示信息
     */
    public String getValue() {
        return value;
    }
}
