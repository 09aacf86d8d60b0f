/*
 * Records, per thread, the DDL statements the data layer generates for table, column and
 * primary-key changes between startSync and endSync. startSync installs a fresh list in a
 * ThreadLocal. While a list is installed, before appends each run's final statement text to it,
 * and endSync hands the list back and clears the slot. Statements are only recorded; execution
 * always continues.
 */
package com.callevex.iframe.web.design.interceptor;

import java.util.ArrayList;
import java.util.List;

import org.anyline.data.interceptor.DDInterceptor;
import org.anyline.data.run.Run;
import org.anyline.data.runtime.DataRuntime;
import org.anyline.metadata.ACTION;
import org.anyline.metadata.Metadata;
import org.springframework.stereotype.Component;

/**
 * 低代码模块专用拦截器
 * 用于填充需要执行的模型变更语句
 *
 */
@Component
public class DesDataModelSyncInterceptor implements DDInterceptor {

    /**
     * Per-thread capture list. A null value means no capture is active, and before checks for
     * that.
     */
    private final ThreadLocal<List<String>> syncSqls = new ThreadLocal<>();

    /**
     * Starts capturing DDL on this thread; DDL run outside startSync/endSync is not captured.
     */
    public void startSync(){
        syncSqls.set(new ArrayList<>());
    }

    @Override
    public List<ACTION.DDL> actions() {
        List<ACTION.DDL> list = new ArrayList<>();
        list.add(ACTION.DDL.TABLE_CREATE);
        list.add(ACTION.DDL.TABLE_ALTER);
        list.add(ACTION.DDL.TABLE_DROP);
        list.add(ACTION.DDL.TABLE_RENAME);
        list.add(ACTION.DDL.TABLE_COMMENT);
        list.add(ACTION.DDL.COLUMN_ADD);
        list.add(ACTION.DDL.COLUMN_ALTER);
        list.add(ACTION.DDL.COLUMN_DROP);
        list.add(ACTION.DDL.COLUMN_RENAME);
        list.add(ACTION.DDL.PRIMARY_ADD);
        list.add(ACTION.DDL.PRIMARY_ALTER);
        list.add(ACTION.DDL.PRIMARY_DROP);
        list.add(ACTION.DDL.PRIMARY_RENAME);
        return list;
    }

    @Override
    public <T extends Metadata<T>> ACTION.SWITCH before(DataRuntime runtime, String random, ACTION.DDL action, Metadata<T> metadata, List<Run> runs) {
        List<String> sqls = syncSqls.get();
        if (sqls != null) {
            for (Run run : runs) {
                sqls.add(run.getFinalUpdate());
            }
        }
        // CONTINUE lets the DDL execute as usual after it has been recorded.
        return ACTION.SWITCH.CONTINUE;
    }

    public List<String> endSync(){
        List<String> sqls = syncSqls.get();
        // Removing the slot ends capture so the list does not stay on pooled threads. Without a
        // prior startSync this returns null.
        syncSqls.remove();
        return sqls;
    }
}
