/*
 * Manages report template rows: creating them from a classpath template, paging them with links
 * into the report designer and previewer, and looking them up by name or by code. saveUreportXml
 * derives the code that DbProvider later uses as its key. pageUreportXml builds links whose "db:"
 * prefix routes them back to that provider.
 */
package com.callevex.iframe.web.report.service;

import cn.dev33.satoken.stp.StpUtil;
import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.bstek.ureport.provider.report.classpath.ClasspathReportProvider;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.report.entity.DesUreportXml;
import com.callevex.iframe.web.report.mapper.DesUreportXmlMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 报表XML模板 服务层实现。
 * </p>
 *
 */
@Service
public class DesUreportXmlService extends MPJBaseServiceImpl<DesUreportXmlMapper, DesUreportXml> {

    private final static Logger log = LoggerFactory.getLogger(DesUreportXmlService.class);

    @Autowired
    private ClasspathReportProvider classpathReportProvider;

    /**
     * Falls back to 8080 when server.port is unset; used only to build the links in
     * pageUreportXml.
     */
    @Value("${server.port:8080}")
    private String port;

    /**
     * 删除
     *
     * @param id
     */
    public void removeByUreportXmlId(Long id){
        baseMapper.deleteById(id);
    }

    public void saveUreportXml(DesUreportXml ureport){
        // The code always derives from the name, so "sales" gives "sales.ureport.xml", on both
        // insert and update.
        ureport.setXmlCode(ureport.getXmlName() + ".ureport.xml");
        if (null == ureport.getXmlId()) {
            // New rows start from the bundled template; an update keeps whatever content the
            // caller supplied.
            try (InputStream inputStream = classpathReportProvider.loadReport("classpath:template/template.ureport.xml");
                 ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()){
                byte[] buffer = new byte[1024];
                int num;
                while ((num = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, num);
                }
                byteArrayOutputStream.flush();
                // Bytes are decoded with the platform default charset.
                ureport.setXmlContent(byteArrayOutputStream.toString());
            } catch (IOException e) {
                // A failed read is only logged, so the row is still inserted, without template
                // content.
                log.error("读取报表默认文件失败", e);
            }
            baseMapper.insert(ureport);
        } else {
            baseMapper.updateById(ureport);
        }
    }

    public DesUreportXml findDesUreportXmlByName (String xmlName) {
        return baseMapper.selectOne(new QueryWrapper<DesUreportXml>().lambda().eq(DesUreportXml::getXmlName, xmlName));
    }

    public PageRequest pageUreportXml(PageRequest pageRequest, String search, List<String> dictItemIds) {
        // The content column is left out of the page query; the name filter applies only when
        // search is non-null, and the group filter only when dictItemIds is non-empty, so
        // dictItemIds must not be null.
        LambdaQueryWrapper<DesUreportXml> desUreportXmlLambdaQueryWrapper = new QueryWrapper<DesUreportXml>().lambda().
                select(DesUreportXml::getXmlId, DesUreportXml::getXmlCode, DesUreportXml::getXmlName, DesUreportXml::getModelGroup, DesUreportXml::getOrdNo, DesUreportXml::getRmk).
                like(search != null, DesUreportXml::getXmlName, search).
                in(!dictItemIds.isEmpty(), DesUreportXml::getModelGroup, dictItemIds).
                orderByAsc(DesUreportXml::getOrdNo);
        baseMapper.selectPage(pageRequest, desUreportXmlLambdaQueryWrapper);
        List<DesUreportXml> records = pageRequest.getRecords();
        InetAddress localHost = null;
        try {
            localHost = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
        String token = StpUtil.getTokenValue();
        if (CollUtil.isNotEmpty(records)) {
            for (DesUreportXml record : records) {
                record.setDesignUrl("http://" + localHost.getHostAddress() + ":" + port + "/ureport/designer?_u=db:" + record.getXmlCode() + "&token=" + token);
                record.setPreviewUrl("http://" + localHost.getHostAddress() + ":" + port + "/ureport/preview?_u=db:" + record.getXmlCode() + "&token=" + token);
            }
        }

        return pageRequest;
    }

    public DesUreportXml selectReportByCode (String xmlCode) {
        // Returns null when no row matches, which DbProvider.saveReport relies on to choose
        // between insert and update.
        return baseMapper.selectOne(new QueryWrapper<DesUreportXml>().lambda().eq(DesUreportXml::getXmlCode, xmlCode));
    }
}
