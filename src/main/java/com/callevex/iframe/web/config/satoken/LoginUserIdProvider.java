/*
 * Supplies the current login user's id from Sa-Token's StpUtil in Long and String form, falling
 * back to the root user id constant whenever the lookup throws.
 */
package com.callevex.iframe.web.config.satoken;

import cn.dev33.satoken.stp.StpUtil;

import com.callevex.iframe.web.common.consts.ComConst;
import com.callevex.iframe.web.common.interfaces.LoginUserId;

import org.springframework.stereotype.Component;

/**
 * sa-token 为 框架提供当前登录用户主键
 */
@Component
public class LoginUserIdProvider
    implements LoginUserId
{

  /**
   * 从sa-token中获取当前登陆用户主键
   * 如果后期登陆用户主键与sa-token的主键不一致，则需要后续添加转换逻辑
   *
   * @return 当前登陆用户主键
   */
  @Override
  public Long loginUserId()
  {
    try
    {
      // With the default passed in, a request without a login yields the root id; the cast expects
      // the stored login id to be a Long.
      return (Long) StpUtil.getLoginId(ComConst.DEF_ROOT_USER_ID);
    }
    catch (Exception e)
    {
      // Any exception, including a failed cast, also yields the root id instead of propagating.
      return ComConst.DEF_ROOT_USER_ID;
    }
  }

  @Override
  public String loginUserIdString()
  {
    try
    {
      return StpUtil.getLoginIdAsString();
    }
    catch (Exception e)
    {
      return ComConst.DEF_ROOT_USER_ID.toString();
    }
  }
}
