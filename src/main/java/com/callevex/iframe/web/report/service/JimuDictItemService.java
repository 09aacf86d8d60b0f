package com.callevex.iframe.web.report.service;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.report.entity.JimuDictItem;
import com.callevex.iframe.web.report.mapper.JimuDictItemMapper;

import org.springframework.stereotype.Service;

/**
 * 业务类 jimu报表-数据字典项
 */
@Service
public class JimuDictItemService extends MPJBaseServiceImpl<JimuDictItemMapper, JimuDictItem> {

}
