/*
 * Serves one GET endpoint that returns the logged-in user's name and mobile number to the report
 * side. getLoginUser reads the user from SecurityUtil, copies two fields into a map, wraps that
 * map in a one-element list and returns it through JmResult. JmResult is a minimal generic holder
 * whose only state is data.
 */
package com.callevex.iframe.web.report.controller;

import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.utils.SecurityUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 积木自定义api控制器
 *
 */
@Api(tags = "积木-自定义api接口")
@RestController
@Validated
@RequestMapping("/des/jmCustomApi")
public class DesJmCustomApiController {

    /**
     * Result holder with a single data field, filled after creation through the chained data
     * method or setData.
     */
    public static class JmResult<T> {
        private T data;

        /**
         * Returns this, so OK().data(x) builds and fills a result in one expression; the raw
         * return type drops the type parameter.
         */
        public JmResult data(T data) {
            this.data = data;
            return this;
        }

        /**
         * Creates a result whose data is still null; callers set data afterwards.
         */
        public static JmResult OK() {
            JmResult jmRusult = new JmResult();
            return jmRusult;
        }

        public T getData() {
            return data;
        }

        public void setData(final T data) {
            this.data = data;
        }
    }

    /**
     * 报表获取登录人信息
     */
    @ApiOperation(value = "报表获取登录人信息")
    @GetMapping("/getLoginUser")
    @OptLog(type = OptType.SELECT, title = "报表获取登录人信息")
    public JmResult getLoginUser(){
            // Assumes a logged-in user: if getLoginUser returned null, the first put below would
            // throw a NullPointerException.
            LoginUser loginUser = SecurityUtil.getLoginUser();
            Map<String, Object> data = new HashMap<>();
            // 登录人名称
            data.put("name", loginUser.getEmpName());
            // 登录人电话
            data.put("mobile", loginUser.getMobile());
            // Wrapped as a single-row list, so data holds one map with the keys name and mobile,
            // for example [{name: ..., mobile: ...}].
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(data);
            return JmResult.OK().data(list);
    }
}
