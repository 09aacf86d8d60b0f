/*
 * Exposes two GET endpoints under /des/comm that URL-decode an expression and then either parse it
 * into items or report whether it is legal. Any exception is logged and turned into an error
 * result.
 */
package com.callevex.iframe.web.design.controller;

import com.callevex.iframe.web.common.controller.BaseController;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.design.exp.ExpItem;
import com.callevex.iframe.web.design.exp.ExpUtil;
import com.callevex.iframe.web.design.exp.SimpleExpressionParser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.net.URLDecoder;
import java.util.List;

import javax.validation.constraints.NotBlank;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api("公共模块")
@RestController
@RequestMapping("/des/comm")
public class DesCommController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(DesCommController.class);

    @ApiOperation("表达式解析")
    @RequestMapping(value = "/exp/parse", method = RequestMethod.GET)
    public JsonResult<?> parseExp(@NotBlank(message = "表达式不能为空") @RequestParam("exp") String exp) {
        try {
            // This decodes again after the servlet's own parameter decoding, so a '+' becomes a
            // space and a malformed '%' sequence throws, which the catch turns into an error.
            exp = URLDecoder.decode(exp, "UTF-8");
            // 解析
            List<ExpItem> list = SimpleExpressionParser.parse(exp);
            return JsonResult.OK().data(list);
        } catch (Exception e) {
            // Logs the full stack trace, while the caller sees only the message.
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("表达式解析失败，原因是：" + e.getMessage());
        }
    }

    @ApiOperation("表达式校验")
    @RequestMapping(value = "/exp/validate", method = RequestMethod.GET)
    public JsonResult<?> validateExp(@NotBlank(message = "表达式不能为空") @RequestParam("exp") String exp) {
        try {
            exp = URLDecoder.decode(exp, "UTF-8");
            // 校验合法性
            boolean isLegal = ExpUtil.isLegal(exp);
            // An illegal expression still yields a success result with data false; only a thrown
            // exception produces an error.
            return JsonResult.OK().data(isLegal);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("表达式校验失败，原因是：" + e.getMessage());
        }
    }

}
