/*
 * Serves designer report records and mirrors them into the Jimu report tables. Saving a report
 * runs saveOrUpdateDate, which stores the record, copies its generated id into jimuReportId, then
 * updates or creates a JimuReport under that same id. Creating one also makes sure a single shared
 * data source with id "default" exists, built from the application's own datasource settings.
 * Separately, syncDictToReport copies base dictionaries and their items into the Jimu dictionary
 * tables, reusing the base ids so later syncs can find and replace them.
 */
package com.callevex.iframe.web.report.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.embed.dict.DicType;
import com.callevex.iframe.web.base.entity.BaseDict;
import com.callevex.iframe.web.base.entity.BaseDictItem;
import com.callevex.iframe.web.base.service.BaseModuleService;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.report.entity.DesReport;
import com.callevex.iframe.web.report.entity.JimuDict;
import com.callevex.iframe.web.report.entity.JimuDictItem;
import com.callevex.iframe.web.report.mapper.DesReportMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.jeecg.modules.jmreport.desreport.dao.JimuReportDao;
import org.jeecg.modules.jmreport.desreport.dao.JimuReportDataSourceDao;
import org.jeecg.modules.jmreport.desreport.entity.JimuReport;
import org.jeecg.modules.jmreport.desreport.entity.JmReportDataSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * 业务类 des 报表
 */
@Service
public class DesReportService extends MPJBaseServiceImpl<DesReportMapper, DesReport> {

    @Autowired
    JimuReportDao jimuReportDao;
    @Autowired
    JimuReportDataSourceDao jimuReportDataSourceDao;
    @Autowired
    BaseModuleService baseModuleService;
    @Autowired
    DataSource dataSource;

    @Resource
    private JimuDictService jimuDictService;

    @Resource
    private JimuDictItemService jimuDictItemService;

    /**
     * These three settings are only read when createDefaultReportDataSource builds the shared
     * "default" row.
     */
    @Value("${spring.datasource.url}")
    private String dataSourceUrl;
    @Value("${spring.datasource.username}")
    private String dataSourceUserName;
    @Value("${spring.datasource.password}")
    private String dataSourcePassword;

    /**
     * Each filter is added only when its input is present: an empty childrenIds list means no
     * group filter, a null type means no type filter, and an empty name means no name match.
     * selectPage fills the records and total into the passed pageRequest, which is why that same
     * object is returned.
     */
    public PageRequest pageDesReport(PageRequest pageRequest, DesReport desReport, List<Long> childrenIds) {
        MPJLambdaWrapper<DesReport> wrapper = new MPJLambdaWrapper<>();
        wrapper.in(CollUtil.isNotEmpty(childrenIds), DesReport::getGroupId, childrenIds);
        wrapper.eq(desReport.getReportType() != null, DesReport::getReportType, desReport.getReportType());
        wrapper.like(StrUtil.isNotEmpty(desReport.getReportName()), DesReport::getReportName, desReport.getReportName());
        wrapper.orderByAsc(DesReport::getOrdNo);
        baseMapper.selectPage(pageRequest, wrapper);
        return pageRequest;
    }

    public boolean hasRepeat(DesReport entity) {
        return false;
    }

    /**
     * 同步字典到jimureport报表中
     */
    @CacheEvict(value = {"jmreport:cache:dict", "jmreport:cache:dictTxt"}, allEntries = true)
    @Transactional
    public void syncDictToReport() {
        // 获取数据字典
        List<BaseDict> dictList = baseModuleService.listBaseDic();
        // All items are loaded once and filtered per dictionary in memory below.
        List<BaseDictItem> dictItemList = baseModuleService.listBaseDicItem();
        List<JimuDict> jimuDicts = new ArrayList<>();
        List<String> jimuDictItemsDelete = new ArrayList<>();
        List<JimuDictItem> jimuDictItems = new ArrayList<>();
        for (BaseDict baseDict : dictList) {
            //字典过滤只支持普通字典
            if (DicType.TREE.equals(baseDict.getDictType())) {
                continue;
            }
            // Jimu dict ids are the base dict ids as strings, which lets this lookup find the
            // earlier copy.
            JimuDict jimuDict = jimuDictService.getById(baseDict.getDictId().toString());
            if (jimuDict != null) {
                //比较字符串是否相同
                if (!StrUtil.equals(baseDict.getDictCode() + baseDict.getDictName() + baseDict.getRmk(),
                        jimuDict.getDictCode() + jimuDict.getDictName() + jimuDict.getDescription())) {
                    jimuDict.setDictCode(baseDict.getDictCode());
                    jimuDict.setDictName(baseDict.getDictName());
                    jimuDict.setDescription(baseDict.getRmk());
                    jimuDicts.add(jimuDict);
                }
            } else {
                jimuDict = new JimuDict();
                jimuDict.setDictCode(baseDict.getDictCode());
                jimuDict.setDictName(baseDict.getDictName());
                jimuDict.setDescription(baseDict.getRmk());
                jimuDict.setId(baseDict.getDictId().toString());
                jimuDicts.add(jimuDict);
            }
            //处理数据字典项
            jimuDictItemsDelete.add(baseDict.getDictId().toString());
            List<BaseDictItem> baseDictItems = dictItemList.stream()
                    .filter(baseDictItem -> baseDictItem.getDictId().equals(baseDict.getDictId()))
                    .collect(Collectors.toList());
            for (BaseDictItem dictItem : baseDictItems) {
                JimuDictItem jimuItem = new JimuDictItem();
                jimuItem.setId(dictItem.getDictItemId().toString());
                jimuItem.setDictId(baseDict.getDictId().toString());
                jimuItem.setItemText(dictItem.getText());
                jimuItem.setItemValue(dictItem.getValue());
                jimuItem.setDescription(dictItem.getRmk());
                jimuItem.setSortOrder(dictItem.getOrdNo());
                // Synced items are always written with status 1.
                jimuItem.setStatus(1);
                jimuDictItems.add(jimuItem);
            }
        }
        //同步时，保持id一致，方便删除
        jimuDictService.saveOrUpdateBatch(jimuDicts);
        MPJLambdaWrapper<JimuDictItem> wrapper = new MPJLambdaWrapper<JimuDictItem>()
                .in(CollUtil.isNotEmpty(jimuDictItemsDelete), JimuDictItem::getDictId, jimuDictItemsDelete);
        // Removal only runs when at least one non-tree dictionary was processed.
        if (CollUtil.isNotEmpty(jimuDictItemsDelete)) {
            jimuDictItemService.remove(wrapper);
        }
        // Items are reinserted after the delete, in the same transaction; if anything fails the
        // delete is rolled back too. The cache eviction on the method clears both Jimu dict caches
        // after a successful run.
        jimuDictItemService.saveOrUpdateBatch(jimuDictItems);
    }

    /**
     * 同步设计器报表到jimu报表
     */
    private void updateJmReport(DesReport desReport) {
        // Spring Assert throws IllegalArgumentException, so an unsaved report stops here before
        // any Jimu call.
        Assert.notNull(desReport, "desReport对象为空");
        Assert.notNull(desReport.getReportId(), "desReport对象还未保存,请保存后再调用此方法");
        JimuReport jimuReport = jimuReportDao.get(desReport.getReportId().toString());
        if (jimuReport != null) {
            // The report code is set from the report id, the same value used as the Jimu id.
            jimuReport.setCode(desReport.getReportId().toString());
            jimuReport.setName(desReport.getReportName());
            jimuReport.setType(desReport.getReportType().getJmReportType());
            jimuReportDao.update(jimuReport);
        } else {
            // A report with no Jimu row yet gets one created instead.
            createJmReport(desReport);
        }
    }

    /**
     * 创建jimu报表
     */
    private void createJmReport(DesReport desReport) {
        JimuReport jimuReport = new JimuReport();
        // Id and code are both the designer report id, e.g. report 42 becomes Jimu id "42" and
        // code "42"; delFlag 0 marks it as not deleted.
        jimuReport.setId(desReport.getReportId().toString());
        jimuReport.setCode(desReport.getReportId().toString());
        jimuReport.setName(desReport.getReportName());
        jimuReport.setType(desReport.getReportType().getJmReportType());
        jimuReport.setDelFlag(0);
        jimuReportDao.insert(jimuReport);

        // Runs after each new Jimu report, but only the first call actually inserts anything.
        createDefaultReportDataSource(desReport.getReportId().toString());
    }

    /**
     * 为jimu报表创建默认的数据源
     */
    private JmReportDataSource createDefaultReportDataSource(String reportId) {
        // Only one data source with id "default" is ever created; it keeps the reportId of
        // whichever report triggered it, and later calls return the stored row unchanged.
        JmReportDataSource existDs = jimuReportDataSourceDao.get("default");
        if (existDs != null) {
            return existDs;
        }
        // This cast requires the injected DataSource bean to be a DruidDataSourceWrapper,
        // otherwise it throws ClassCastException.
        DruidDataSourceWrapper druidDataSource = (DruidDataSourceWrapper) dataSource;
        String driverClass = druidDataSource.getDriverClassName();
        JmReportDataSource defaultDataSource = new JmReportDataSource();
        defaultDataSource.setCode("default");
        defaultDataSource.setName("默认数据源");
        defaultDataSource.setDbUrl(dataSourceUrl);
        defaultDataSource.setDbUsername(dataSourceUserName);
        defaultDataSource.setDbPassword(dataSourcePassword);
        defaultDataSource.setDbDriver(driverClass);
        // The driver and db type come from the live pool, while URL and credentials come from the
        // spring.datasource properties.
        defaultDataSource.setDbType(druidDataSource.getDbType().toUpperCase());
        defaultDataSource.setConnectTimes(0);
        defaultDataSource.setType("report");
        defaultDataSource.setReportId(reportId);
        defaultDataSource.setId("default");
        jimuReportDataSourceDao.insert(defaultDataSource);
        return defaultDataSource;
    }

    public List<DesReport> getReportList() {
        MPJLambdaWrapper<DesReport> wrapper = new MPJLambdaWrapper<>();
        // Only id and name are selected, so every other field of the returned entities is null.
        wrapper.select(DesReport::getReportId, DesReport::getReportName);
        wrapper.orderByAsc(DesReport::getOrdNo);
        return this.list(wrapper);
    }

    @Transactional
    public void saveOrUpdateDate(DesReport entity) {
        //为保证主键存在，先保存
        this.saveOrUpdate(entity);
        // The first save assigns reportId when the record is new; the second save stores it as
        // jimuReportId, e.g. id 42 gives "42", and updateJmReport then uses that id for the Jimu
        // row.
        entity.setJimuReportId(String.valueOf(entity.getReportId()));
        this.saveOrUpdate(entity);
        this.updateJmReport(entity);
    }
}
