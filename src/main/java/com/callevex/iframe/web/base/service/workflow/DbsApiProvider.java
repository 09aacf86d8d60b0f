/*
 * Supplies no data source to the workflow side: getCurrentDataSource returns null on every call,
 * so callers receive null.
 */
package com.callevex.iframe.web.base.service.workflow;

import com.callevex.iframe.web.common.interfaces.workflow.DbsApi;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

/**
 * 数据源API，当前不提供数据源
 *
 */
@Component
public class DbsApiProvider implements DbsApi {
    @Override
    public DataSource getCurrentDataSource() {
        return null;
    }
}
