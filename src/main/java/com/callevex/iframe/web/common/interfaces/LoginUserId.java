package com.callevex.iframe.web.common.interfaces;

/**
 * 提供当前登录用户主键
 */
public interface LoginUserId {

    /**
     * @return 当前登录用户主键
     */
    Long loginUserId();

    /**
     * @return 当前登录用户主键字符串
     */
    String loginUserIdString();
}
