/*
 * Lists the log files kept beside the current rolling log file. It finds the Logback ROOT logger's
 * appender named ROLLING_FILE and takes the directory of that appender's current file. It then
 * walks that directory and turns each file with a log extension into a HisLogVo, sorted by name in
 * descending order. A missing appender, or one that is not a FileAppender, ends in a BizException.
 */
package com.callevex.iframe.web.base.service;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.iframe.web.base.pojo.HisLogVo;
import com.callevex.iframe.web.common.exception.BizException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @description 日志相关服务
 */
@Service
public class BaseLoggerService {

    /**
     * 获取历史日志列表
     */
    public List<HisLogVo> hisLogList() {
        List<HisLogVo> hisLogList = new ArrayList<>();
        // The cast holds only when Logback is the SLF4J binding; any other binding throws
        // ClassCastException here.
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger logger = context.getLogger("ROOT");
        Appender appender = logger.getAppender("ROLLING_FILE");
        if (appender == null) {
            throw new BizException("未找到名称为[ROLLING_FILE]appender 请检查日志配置文件中的 appender-name");
        }
        if (appender instanceof FileAppender) {
            FileAppender fileAppender = (FileAppender) appender;
            File currentLogFile = new File(fileAppender.getFile());
            File logDir = currentLogFile.getParentFile();
            // loopFiles also descends into subdirectories, so log files in nested folders are
            // listed too.
            List<File> fileList = FileUtil.loopFiles(logDir);
            for (File logfile : fileList) {
                // The extension check ignores case, so APP.LOG is kept while archives such as .gz
                // are skipped.
                if ("log".equalsIgnoreCase(FileUtil.extName(logfile))) {

                    String filePath = FileUtil.getAbsolutePath(logfile);
                    HisLogVo hisLog = new HisLogVo();
                    hisLog.setFileName(FileUtil.mainName(logfile));
                    hisLog.setFileSize(FileUtil.readableFileSize(logfile));
                    hisLog.setFileAbsolutePath(filePath);
                    // The Base64 form lets the path travel as a single opaque token rather than a
                    // raw filesystem path.
                    hisLog.setFilePath(Base64.encode(filePath));
                    hisLogList.add(hisLog);
                }
            }

            // The arguments are swapped to sort in descending order. The order is lexicographic,
            // so app-2 comes before app-1 and also before app-10.
            Collections.sort(hisLogList, (o1, o2) -> StrUtil.compare(o2.getFileName(), o1.getFileName(), true));
        } else {
            throw new BizException("名称为[ROLLING_FILE]的appender class属性不是FileAppender的实例,请检查配置,使用FileAppender或RollingFileAppender");
        }
        return hisLogList;
    }
}
