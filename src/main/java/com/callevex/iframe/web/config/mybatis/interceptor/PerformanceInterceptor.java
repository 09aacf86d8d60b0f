/*
 * Times each MyBatis executor update and query, then logs the elapsed milliseconds with the
 * statement id. The four setters tune logging before use. The finally block measures and decides
 * whether to log even when the call throws. Slow statements log at warn and the rest at info, and
 * the SQL text is added only when printSql is on.
 */
package com.callevex.iframe.web.config.mybatis.interceptor;

import cn.hutool.core.util.StrUtil;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL执行耗时记录
 * <p>
 * logSql 记录语句耗时，logOnlySlowSql 时只记录耗时不少于 slowSqlMillis 的语句，慢SQL以warn级别记录；
 * printSql 时记录每条语句并附带SQL文本。
 */
@Intercepts({
        // Both query overloads are covered; the six-argument one already carries a BoundSql, which
        // the SQL-text step reuses.
        @Signature(type = Executor.class, method = "update", args = {MappedStatement.class, Object.class}),
        @Signature(type = Executor.class, method = "query",
                args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class}),
        @Signature(type = Executor.class, method = "query",
                args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class, CacheKey.class, BoundSql.class})
})
public class PerformanceInterceptor implements Interceptor {

    private static final Logger log = LoggerFactory.getLogger(PerformanceInterceptor.class);

    private boolean logSql = true;

    private boolean printSql = false;

    private long slowSqlMillis = 1000L;

    private boolean logOnlySlowSql = true;

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        long start = System.currentTimeMillis();
        try {
            return invocation.proceed();
        } finally {
            long cost = System.currentTimeMillis() - start;
            // The threshold is inclusive: with the default of 1000, a statement taking exactly
            // 1000 ms counts as slow.
            boolean slow = cost >= slowSqlMillis;
            // printSql forces a log line for every statement even when logSql is off. Otherwise,
            // with the defaults, only slow statements are logged.
            if (printSql || (logSql && (slow || !logOnlySlowSql))) {
                Object[] args = invocation.getArgs();
                MappedStatement ms = (MappedStatement) args[0];
                // Stays empty unless printSql is on, so the message ends right after the timing.
                String sql = "";
                if (printSql) {
                    // Only the six-argument query has a BoundSql at index 5. For update and the
                    // four-argument query it is rebuilt from the parameter object at index 1.
                    BoundSql boundSql = args.length == 6 ? (BoundSql) args[5] : ms.getBoundSql(args[1]);
                    // Runs of whitespace collapse to single spaces, so a multi-line statement logs
                    // on one line.
                    sql = " SQL: " + StrUtil.trim(boundSql.getSql()).replaceAll("\\s+", " ");
                }
                if (slow) {
                    log.warn("慢SQL [{}] 耗时 {} ms.{}", ms.getId(), cost, sql);
                } else {
                    log.info("SQL [{}] 耗时 {} ms.{}", ms.getId(), cost, sql);
                }
            }
        }
    }

    public void setLogSql(boolean logSql) {
        this.logSql = logSql;
    }

    public void setPrintSql(boolean printSql) {
        this.printSql = printSql;
    }

    public void setSlowSqlMillis(long slowSqlMillis) {
        this.slowSqlMillis = slowSqlMillis;
    }

    public void setLogOnlySlowSql(boolean logOnlySlowSql) {
        this.logOnlySlowSql = logOnlySlowSql;
    }
}
