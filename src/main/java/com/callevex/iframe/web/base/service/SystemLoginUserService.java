/*
 * Checks a login form against stored users and turns a match into a LoginUser. It looks the user
 * up by login name through BaseUserService, verifies the password, then applies rules by user
 * type: employees must be enabled, other-type users must be enabled and inside their validity
 * window, and any remaining type passes once the password matches. An unknown name or wrong
 * password gives null, while a disabled or out-of-window account throws BizException.
 */
package com.callevex.iframe.web.base.service;

import com.callevex.iframe.web.base.entity.BaseUser;
import com.callevex.iframe.web.common.embed.dict.UserType;
import com.callevex.iframe.web.common.enums.AuthExceptionEnum;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.interfaces.LoginUserService;
import com.callevex.iframe.web.common.pojo.LoginForm;
import com.callevex.iframe.web.common.pojo.LoginUser;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 登录用户服务处理类，配合登录接口实现采用
 */
@Service
public class SystemLoginUserService implements LoginUserService {

    /**
     * Supplies the lookup of a user by login name; injected by Spring.
     */
    @Autowired
    BaseUserService baseUserService;

    @Override
    public LoginUser getLoginUser(LoginForm loginForm) {
        // 进行用户验证处理，成功则返回LoginUser对象即可
        // 如果返回null，则返回登录失败

        BaseUser baseUser = baseUserService.findByUserName(loginForm.getLoginName());
        // A missing user and a wrong password both fall through to the final null, so the caller
        // cannot tell them apart.
        if (baseUser != null) {
            // 校验密码
            if (baseUser.matchPassword(loginForm.getLoginPassword())) {
                if( baseUser.getUserType()==UserType.EMP){
                    // 员工
                    if(baseUser.getEnabled()==1){
                        return baseUser.toLoginUser();
                    }
                    else{
                        // Any enabled value other than 1, such as 0, counts as disabled.
                        throw new BizException(AuthExceptionEnum.ACCOUNT_DISABLED.getValue());
                    }

                }
                else if( baseUser.getUserType()==UserType.OTH){
                    // 其他
                    if(baseUser.getEnabled()==1){

                        // 当前时间须在有效期内
                        if(baseUser.getValidTime()!=null&&baseUser.getInvalidTime()!=null&&baseUser.getValidTime().before(new Date())&&baseUser.getInvalidTime().after(new Date())){
                            // Reached only when both bounds are set and the current time lies
                            // strictly between them, e.g. a window opening at the start of a month
                            // and closing at its end lets a mid-month login through.
                            return baseUser.toLoginUser();
                        }
                        else{
                            // A missing bound, a window not yet opened or one already closed all
                            // give ACCOUNT_INVALID.
                            throw new BizException(AuthExceptionEnum.ACCOUNT_INVALID.getValue());
                        }
                    }
                    else{
                        throw new BizException(AuthExceptionEnum.ACCOUNT_DISABLED.getValue());
                    }
                }
                else{
                    // Types other than EMP and OTH skip the enabled and validity checks
                    // altogether.
                    return baseUser.toLoginUser();
                }
            }

        }
        return null;
    }

}
