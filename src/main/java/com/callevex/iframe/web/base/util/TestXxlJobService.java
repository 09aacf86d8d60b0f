/*
 * Spring component whose only method, test, writes one fixed info log line and returns.
 */
package com.callevex.iframe.web.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TestXxlJobService {
    private static final Logger log = LoggerFactory.getLogger(TestXxlJobService.class);

    public void test() {
        log.info("this is xxl-job test method");
    }
}
