package com.callevex.iframe.web.report.service;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.report.entity.JimuDict;
import com.callevex.iframe.web.report.mapper.JimuDictMapper;

import org.springframework.stereotype.Service;

/**
 * 业务类 jimu报表-数据字典
 */
@Service
public class JimuDictService extends MPJBaseServiceImpl<JimuDictMapper, JimuDict> {

}
