/*
 * Wraps every incoming request in UReportHttpServletRequestWrapper before passing it down the
 * chain, so later handlers see a body they can reread and parameters backed by that body.
 */
package com.callevex.iframe.web.report.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class UReportFilter implements Filter {

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest httpReq = (HttpServletRequest)req;
        filterChain.doFilter(new UReportHttpServletRequestWrapper(httpReq), resp);
    }
}
