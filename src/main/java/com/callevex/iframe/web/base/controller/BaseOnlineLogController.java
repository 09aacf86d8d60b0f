/*
 * Lets an operator change the Logback root log level at runtime, list the historical log files and
 * download one of them. The download endpoint takes a Base64-encoded path and decodes it. It
 * serves the file only when the file exists and its absolute path equals the path of an entry
 * returned by the same hisLogList call that the listing endpoint uses. The files a download can
 * return are therefore limited to the entries in that list.
 */
package com.callevex.iframe.web.base.controller;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;

import com.callevex.iframe.web.base.service.BaseLoggerService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.controller.BaseController;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.pojo.JsonResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.File;

import javax.validation.constraints.NotBlank;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "在线日志")
@RestController
@Validated
@RequestMapping("/base/onlinelog")
public class BaseOnlineLogController extends BaseController {
    @Autowired
    BaseLoggerService loggerService;

    @ApiOperation("更改根级别日志等级")
    @GetMapping("/changeRootLevel")
    @OptLog(type = OptType.UPDATE, title = "更改根级别日志等级")
    public JsonResult changeRootLevel(@ApiParam(value = "日志级别:OFF,ERROR,WARN,INFO,DEBUG,TRACE,ALL", required = true) @NotBlank String level) {
        // The cast assumes SLF4J is bound to Logback, and under any other binding it throws
        // ClassCastException.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger logger = loggerContext.getLogger("ROOT");
        // Logback's Level.valueOf returns DEBUG for a name it does not recognise rather than
        // throwing. The new level takes effect immediately for every logger that inherits its
        // level from root.
        logger.setLevel(Level.valueOf(level));
        return JsonResult.OK("成功设置当前日志级别为["+level+"]");
    }

    @ApiOperation("获取历史日志列表")
    @GetMapping("/hisLogList")
    @OptLog(type = OptType.SELECT, title = "获取历史日志列表")
    public JsonResult hisLogList() {
        return JsonResult.OK().data(loggerService.hisLogList());
    }

    @ApiOperation(value = "下载指定文件", notes = "file为base64编码过后的文件地址")
    @GetMapping("/download")
    @OptLog(type = OptType.DOWNLOAD, title = "下载指定文件")
    public ResponseEntity<FileSystemResource> download(@ApiParam(value = "Base64编码的文件路径", required = true) @NotBlank String file) {
        // Hutool decodes the Base64 text as UTF-8, and the resulting string is then treated as a
        // file system path.
        String decodePath = Base64.decodeStr(file);
        File logfile = new File(decodePath);
        // 只能下载历史日志列表中的文件
        if (logfile.exists() && loggerService.hisLogList().stream().anyMatch(hisLog -> hisLog.getFileAbsolutePath().equals(FileUtil.getAbsolutePath(logfile)))) {
            // Reached only when the file exists and some history entry's getFileAbsolutePath
            // equals the path FileUtil computes for it under String.equals.
            return renderFile(logfile);
        }else {
            // A missing file and a path that is not in the history list both end here with the
            // same message, which includes the decoded path.
            throw new BizException("file[" + decodePath + "]文件未找到");
        }
    }
}
