/*
 * Connects the JimuReport engine to the application's Sa-Token login. It reads a token from the
 * request and checks that token. It then reads the LoginUser stored under "LOGIN_USER" in that
 * token's session to give the engine a username, roles and user variables. The username, role and
 * user-info methods all share one private session read, so a session without that entry gives an
 * empty name, no roles and only the date variables.
 */
package com.callevex.iframe.web.report.provider;

import cn.dev33.satoken.stp.StpUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.iframe.web.common.pojo.LoginUser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jeecg.modules.jmreport.api.JmReportTokenServiceI;
import org.springframework.stereotype.Component;

@Component
public class JimuReportTokenService implements JmReportTokenServiceI {

    private final static DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * 获取登录会话的TOKEN
     *
     * @return 令牌
     */

    @Override
    public String getToken(HttpServletRequest request) {
        // 获取sa-token变量名
        String tokenName = StpUtil.getTokenInfo().tokenName;
        // 优先从请求参数中获取，其次顺序从中获取请求头
        String token = request.getParameter(tokenName);
        // The query parameter wins, then the header with the same name, then the fixed
        // X-Access-Token header; if all are blank, that last header value is returned as it is.
        if (StrUtil.isBlank(token)) {
            token = request.getHeader(tokenName);
            if (StrUtil.isBlank(token)) {
                token = request.getHeader("X-Access-Token");
            }
        }
        return token;
    }

    /**
     * 通过TOKEN获取登录人账号
     *
     * @param token sa-token
     * @return 登录人账号
     */

    @Override
    public String getUsername(String token) {
        LoginUser loginUser = getLoginUser(token);
        if (ObjectUtil.isNotNull(loginUser)) {
            return loginUser.getUserName();
        }
        return "";
    }

    /**
     * 通过TOKEN获取角色列表，只有内置超级管理员有报表的admin角色
     *
     * @param token sa-token
     * @return 角色列表
     */

    @Override
    public String[] getRoles(String token) {
        LoginUser loginUser = getLoginUser(token);
        // Only a root user gets the engine's admin role; anyone else, or a session with no login
        // user, gets an empty array rather than null.
        return ObjectUtil.isNotNull(loginUser) && loginUser.isRoot() ? new String[]{"admin"} : new String[0];
    }

    private LoginUser getLoginUser(String token) {
        // Returns null when the session holds no LOGIN_USER entry; the cast expects the stored
        // value to be a LoginUser.
        Object value = StpUtil.getTokenSessionByToken(token).get("LOGIN_USER");
        if (ObjectUtil.isNotNull(value)) {
            return (LoginUser) value;
        }
        return null;
    }

    /**
     * 验证token
     *
     * @param token sa-token
     * @return 是否验证通过
     */
    @Override
    public Boolean verifyToken(String token) {
        // A null login id means the token is bound to no login, so verification fails.
        Object loginId = StpUtil.getLoginIdByToken(token);
        if (ObjectUtil.isNull(loginId)) {
            return false;
        }
        return true;
    }

    /**
     * 获取用户信息
     */
    @Override
    public Map<String, Object> getUserInfo(String token) {
        Map<String, Object> map = new HashMap<>(20);
        LoginUser loginUser = getLoginUser(token);
        if (ObjectUtil.isNotNull(loginUser)) {
            map.put("sysUserCode", loginUser.getUserName());
            map.put("sysUserName", loginUser.getNickName());
            map.put("deptId", loginUser.getDeptId());
            map.put("orgId", loginUser.getOrgId());
        }
        // Both dates are added even without a login user and use yyyy-MM-dd; yesterday subtracts
        // one day, so it rolls back across month and year boundaries.
        map.put("sysDate", LocalDate.now().format(DATE_TIME_FORMATTER));
        map.put("sysYesterDay", LocalDate.now().plusDays(-1).format(DATE_TIME_FORMATTER));
        return map;
    }
}
