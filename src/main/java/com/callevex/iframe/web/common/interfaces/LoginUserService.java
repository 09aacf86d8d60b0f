package com.callevex.iframe.web.common.interfaces;

import com.callevex.iframe.web.common.pojo.LoginForm;
import com.callevex.iframe.web.common.pojo.LoginUser;

/**
 * 登录用户来源，登录时依次询问每个实现
 */
public interface LoginUserService {

    /**
     * 根据登录表单查找登录用户
     *
     * @param loginForm 登录表单
     * @return 登录用户，不归本实现处理时返回null
     */
    LoginUser getLoginUser(LoginForm loginForm);
}
