/*
 * Pages through the data sources that belong to one fixed report, whose name is held in
 * reportName, and copies chosen data sources into another report. Each copy inserts a new
 * data-source row and then its field and parameter rows, re-keyed to the new row's id, using the
 * two injected services. The copy runs in one transaction.
 */
package com.callevex.iframe.web.design.service;

import cn.hutool.core.util.StrUtil;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.design.entity.JimuReport;
import com.callevex.iframe.web.design.entity.JimuReportDb;
import com.callevex.iframe.web.design.entity.JimuReportDbField;
import com.callevex.iframe.web.design.entity.JimuReportDbParam;
import com.callevex.iframe.web.design.mapper.JimuReportDbMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class JimuReportDbService extends MPJBaseServiceImpl<JimuReportDbMapper, JimuReportDb> {

    /**
     * 数据源表名
     */
    private final String reportName = "数据源表";

    @Autowired
    private JimuReportDbFieldService jimuReportDbFieldService;

    @Autowired
    private JimuReportDbParamService jimuReportDbParamService;


    /**
     * 分页查询数据源表
     *
     * @param pageRequest 分页数据
     * @param searchKeys  模糊查询内容
     * @return PageRequest
     */
    public PageRequest<JimuReportDb> selectPage(PageRequest pageRequest, String searchKeys) {
        MPJLambdaWrapper<JimuReportDb> wrapper = new MPJLambdaWrapper<>();
        // The left join on the report id, combined with the name filter, keeps only data sources
        // whose parent report has that exact name. A non-empty search key also narrows the results
        // by the data source's Chinese name.
        wrapper.selectAll(JimuReportDb.class)
                .leftJoin(JimuReport.class, JimuReport::getId, JimuReportDb::getJimuReportId)
                .eq(JimuReport::getName, reportName)
                .like(StrUtil.isNotEmpty(searchKeys), JimuReportDb::getDbChName, searchKeys);
        return baseMapper.selectPage(pageRequest, wrapper);
    }

    /**
     * 给指定报表中添加数据源
     *
     * @param ids         数据源ID列表
     * @param jimuReportId 报表Id
     */
    @Transactional(rollbackFor = Exception.class)
    public void addDataSource(List<String> ids, String jimuReportId) {
        // The source rows for the given ids are loaded once, and each one is then copied in turn.
        List<JimuReportDb> dbList = baseMapper.getDbDataSource(ids);
        for (JimuReportDb jimuReportDb : dbList) {
            // The source id is kept before it is cleared, because the field and parameter lookups
            // need it.
            String dbDataSourceId = jimuReportDb.getId();
            // Clearing the id lets the insert create a new row, and the generated id is then read
            // back from the same entity for the child rows.
            jimuReportDb.setId(null);
            jimuReportDb.setJimuReportId(jimuReportId);
            baseMapper.insert(jimuReportDb);
            // 获取数据源字段
            List<JimuReportDbField> dbFieldList = baseMapper.getDbFieldDataSource(dbDataSourceId, jimuReportDb.getId());
            // Any failure in these batch saves rolls back the whole copy, including data sources
            // already inserted in this call.
            jimuReportDbFieldService.saveBatch(dbFieldList);
            // 获取数据源参数
            List<JimuReportDbParam> dbParamList = baseMapper.getDbParamDataSource(dbDataSourceId, jimuReportDb.getId());
            jimuReportDbParamService.saveBatch(dbParamList);
        }
    }

}
