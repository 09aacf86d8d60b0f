/*
 * Stores UReport templates as database rows, acting as the report provider for paths that start
 * with "db:". Each operation strips that prefix to get the row's code. It then loads, deletes,
 * inserts or updates the row through DesUreportXmlService.selectReportByCode and the service's
 * generic CRUD methods. The listing exposes every row as a report file named by its code.
 */
package com.callevex.iframe.web.report.provider;

import com.bstek.ureport.provider.report.ReportFile;
import com.bstek.ureport.provider.report.ReportProvider;
import com.callevex.iframe.web.report.entity.DesUreportXml;
import com.callevex.iframe.web.report.service.DesUreportXmlService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 数据库资源提供者
 *
 */

@Component
public class DbProvider implements ReportProvider{

    /**
     * Stripped by getReportFileName, so "db:sales.ureport.xml" becomes the code
     * "sales.ureport.xml".
     */
    private final String prefix = "db:";
    private boolean disabled;

    @Autowired
    private DesUreportXmlService desUreportXmlService;

    @Override
    public InputStream loadReport(String file) {
        DesUreportXml desUreportXml = desUreportXmlService.selectReportByCode(getReportFileName(file));
        // The stored XML text is encoded with the platform default charset.
        byte[] content = desUreportXml.getXmlContent().getBytes();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(content);
        return inputStream;
    }

    @Override
    public void deleteReport(String file) {
        DesUreportXml desUreportXml = desUreportXmlService.selectReportByCode(getReportFileName(file));
        desUreportXmlService.removeById(desUreportXml);
    }

    @Override
    public List<ReportFile> getReportFiles() {
        List<DesUreportXml> list = desUreportXmlService.list();
        List<ReportFile> reportList = new ArrayList<>();
        for (DesUreportXml desUreportXml : list) {
            // Listing names use the bare code, without the prefix, alongside the row's creation
            // time.
            reportList.add(new ReportFile(desUreportXml.getXmlCode(), desUreportXml.getCreateTime()));
        }
        return reportList;
    }

    @Override
    public void saveReport(String file, String content) {
        file = getReportFileName(file);
        // selectReportByCode returns null when no row has the code, which selects the insert
        // branch; otherwise only the content of the existing row is replaced.
        DesUreportXml desUreportXml = desUreportXmlService.selectReportByCode(file);
        if (Objects.isNull(desUreportXml)) {
            desUreportXml = new DesUreportXml();
            desUreportXml.setXmlCode(file);
            desUreportXml.setXmlContent(content);
            desUreportXmlService.save(desUreportXml);
        } else {
            desUreportXml.setXmlContent(content);
            desUreportXmlService.updateById(desUreportXml);
        }
    }

    @Override
    public String getName() {
        return "数据库存储";
    }

    @Override
    public boolean disabled() {
        return this.disabled;
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    private String getReportFileName(String name) {
        if (name.startsWith(prefix)) {
            name = name.substring(prefix.length());
        }
        return name;
    }
}
