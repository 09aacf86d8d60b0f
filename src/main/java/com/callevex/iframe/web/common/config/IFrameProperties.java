/*
 * Holds the framework settings read from configuration under the iframe prefix. When the class is
 * a bean, Spring first fills the annotated fields from their @Value keys. The binder then calls
 * the setters for any keys it finds under iframe. It uses the setter names, for example
 * iframe.print-sql rather than iframe.sql.print, so a bound key overrides the @Value result.
 */
package com.callevex.iframe.web.common.config;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 框架配置类
 *
 */
@ConfigurationProperties(prefix = "iframe")
public class IFrameProperties {

    /**
     * In a ${...} placeholder the default is taken as written, so without iframe.name the value
     * keeps the single quotes around iframe; description likewise gets two quote characters.
     */
    @Value(value = "${iframe.name:'iframe'}")
    private String name;

    @Value(value = "${iframe.description:''}")
    private String description;

    @Value(value = "${iframe.debug:false}")
    private boolean debug = false;

    @Value(value = "${iframe.sql.print:true}")
    private boolean printSql = true;

    @Value(value = "${iframe.sql.logSql:true}")
    private boolean logSql = true;

    @Value(value = "${iframe.sql.logOnlySlowSql:true}")
    private boolean logOnlySlowSql = true;

    /**
     * Threshold in milliseconds; 1000 means one second.
     */
    @Value(value = "${iframe.sql.slowSqlMillis:1000}")
    private long slowSqlMillis = 1000L;

    /**
     * This key sits under auth, while the binder would look for iframe.white-list.
     */
    @Value(value = "${iframe.auth.whiteList:}")
    private List<String> whiteList;

    /**
     * 内置超级管理员账号与密码
     */
    private String rootName;

    private String rootPassword;

    /**
     * 是否启用Quartz定时任务
     */
    private boolean enableQuartz = true;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isPrintSql() {
        return printSql;
    }

    public boolean isLogSql() {
        return logSql;
    }

    public boolean isLogOnlySlowSql() {
        return logOnlySlowSql;
    }

    public long getSlowSqlMillis() {
        return slowSqlMillis;
    }

    public List<String> getWhiteList() {
        return whiteList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setPrintSql(boolean printSql) {
        this.printSql = printSql;
    }

    public void setLogSql(boolean logSql) {
        this.logSql = logSql;
    }

    public void setLogOnlySlowSql(boolean logOnlySlowSql) {
        this.logOnlySlowSql = logOnlySlowSql;
    }

    public void setSlowSqlMillis(long slowSqlMillis) {
        this.slowSqlMillis = slowSqlMillis;
    }

    public void setWhiteList(List<String> whiteList) {
        this.whiteList = whiteList;
    }

    public String getRootName() {
        return rootName;
    }

    public void setRootName(String rootName) {
        this.rootName = rootName;
    }

    public String getRootPassword() {
        return rootPassword;
    }

    public void setRootPassword(String rootPassword) {
        this.rootPassword = rootPassword;
    }

    /**
     * Bound only from iframe.enable-quartz; the field initializer makes it true when the key is
     * absent.
     */
    public boolean isEnableQuartz() {
        return enableQuartz;
    }

    public void setEnableQuartz(boolean enableQuartz) {
        this.enableQuartz = enableQuartz;
    }
}
