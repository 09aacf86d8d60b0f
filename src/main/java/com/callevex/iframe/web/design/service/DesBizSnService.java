/*
 * Manages serial-number templates and issues numbers from them. saveBizSN creates or updates a
 * template. generateBizSN builds each number from a resolved prefix, the current time text and a
 * zero-padded counter, keeps the counter in a row through DesBizSnRefService and logs each issued
 * number through DesBizSnRecordService. resetBizSN sets a counter row back so the next number it
 * issues is 1, and it appends who reset it and when to that row's JSON history. Within this JVM,
 * calls for the same template or counter row queue on an interned string.
 */
package com.callevex.iframe.web.design.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.utils.SecurityUtil;
import com.callevex.iframe.web.common.utils.id.ShortId;
import com.callevex.iframe.web.design.entity.DesBizSn;
import com.callevex.iframe.web.design.entity.DesBizSnRecord;
import com.callevex.iframe.web.design.entity.DesBizSnRef;
import com.callevex.iframe.web.design.enums.SNRule;
import com.callevex.iframe.web.design.mapper.DesBizSnMapper;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 低代码业务流水号服务实现
 */
@Component
public class DesBizSnService extends MPJBaseServiceImpl<DesBizSnMapper, DesBizSn> {

    /**
     * 默认起始序号
     */
    private static final Integer DEFAULT_START_SN = 1;

    @Autowired
    private DesBizSnRefService snRefService;

    @Autowired
    private DesBizSnRecordService recordService;

    /**
     * 保存业务流水号配置
     */
    public void saveBizSN(DesBizSn bizSN) {
        // A set id means update. The row must already exist, and it keeps its stored template code
        // whatever the caller sent, because generation finds configurations by that code.
        if (bizSN.getBizSnId() != null) {
            DesBizSn snInDB = baseMapper.selectById(bizSN.getBizSnId());
            if (null == snInDB) {
                throw new BizException("业务流水号配置[" + bizSN.getBizSnId() + "]不存在");
            }
            // 业务模板编码不能变更
            bizSN.setTemplateCode(snInDB.getTemplateCode());
            updateById(bizSN);
        } else {
            // A new template gets a generated code and must have 1 to 10 serial digits. The range
            // is checked before the insert, so a rejected call saves nothing.
            bizSN.setTemplateCode(ShortId.getId("SN"));
            if (bizSN.getSnDigit() < 1 || bizSN.getSnDigit() > 10) {
                throw new BizException("非法的流水位数:" + bizSN.getSnDigit());
            }
            baseMapper.insert(bizSN);
        }
    }

    /**
     * 分页查询数据
     *
     * @param pageReq  分页参数
     * @param search   搜索关键词
     */
    public PageRequest<DesBizSn> pageQuery(PageRequest<DesBizSn> pageReq, String search) {
        // A blank search skips both conditions and lists every template. Otherwise a template
        // matches when its name or its prefix contains the search, newest id first.
        return baseMapper.selectPage(pageReq, new QueryWrapper<DesBizSn>().lambda()
            .like(StrUtil.isNotBlank(search), DesBizSn::getTemplateName, search)
            .or().like(StrUtil.isNotBlank(search), DesBizSn::getSnPrefix, search)
            .orderByDesc(DesBizSn::getBizSnId));
    }

    /**
     * 按业务模板编码和前缀参数值生成流水号
     *
     * @param templateCode 业务模板编码
     * @param params       传入的参数
     */
    @Transactional(rollbackFor = Throwable.class)
    public String generateBizSN(String templateCode, Map<String, Object> params) {
        // 查出需要的业务流水号
        DesBizSn bizSN = baseMapper.selectForLock(templateCode);
        if (null == bizSN) {
            throw new BizException("业务流水号配置[" + templateCode + "]不存在");
        }

        // Interning gives one shared String per template code. Calls for the same code run this
        // block one at a time in this JVM, while different codes don't block each other.
        String monitor = "GENERATE_BIZ_SN_MONITOR_" + templateCode;
        synchronized (monitor.intern()) {
            String curBizSN;

            // 将代码中的模板参数和前缀配置转换
            SNRule snRule = bizSN.getSnRule();
            // With parameters, {key} placeholders in the configured prefix are filled from the
            // map. For example, the prefix "{dept}-" with dept=HR becomes "HR-". A null or empty
            // map leaves the prefix text unchanged.
            String prefix = CollUtil.isEmpty(params) ? bizSN.getSnPrefix()
                : StrUtil.format(bizSN.getSnPrefix(), params);
            // The time text is part of the issued number and also a key of the counter row, so a
            // time text with no row yet starts a fresh counter at 1.
            String timeFormat = bizSN.getSnTimeFormat().getCurPeriodTimeFormat();

            // 在参照表中寻找是否有相应的参照记录
            DesBizSnRef snRef;
            // Under the prefix-and-time rule each prefix has its own counter. Under any other
            // rule, all prefixes share one counter per time text, though a newly created row still
            // stores the prefix it was created with.
            if (SNRule.PREFIX_TIME == snRule) {
                snRef = snRefService.findBySnPrefixAndTime(bizSN.getBizSnId(), prefix, timeFormat);
            } else {
                snRef = snRefService.findBySnTime(bizSN.getBizSnId(), timeFormat);
            }

            int curSN;
            if (null == snRef) {
                snRef = new DesBizSnRef();
                snRef.setBizSnId(bizSN.getBizSnId());
                snRef.setSnPrefixValue(prefix);
                snRef.setSnTime(timeFormat);
                snRef.setCurSn(DEFAULT_START_SN);
                curSN = DEFAULT_START_SN;
                // 保存
                snRefService.save(snRef);
            } else {
                // 下一个流水号
                curSN = snRef.getCurSn() + 1;
                // The incremented value is written before the length check below. If that check
                // throws, the transactional rollback is what discards the increment.
                snRef.setCurSn(curSN);
                snRefService.updateById(snRef);
            }

            // 检查序号的长度是否已经超过了位数，此时无法再生成新的序号
            String strCurSN = String.valueOf(curSN);
            // With 3 digits, counter 1000 has 4 characters and is refused, and the message reports
            // 999 as the last number. A counter that fits the width gets zero-padded instead: 7
            // with 4 digits becomes 0007, giving prefix + time + 0007.
            if (strCurSN.length() > bizSN.getSnDigit()) {
                throw new BizException("流水号已达到最大序号[" + (snRef.getCurSn() - 1) + "]，无法再生成！");
            }

            // 对流水号进行补位
            String sn = StrUtil.padPre(strCurSN, bizSN.getSnDigit(), "0");

            // 本次生成的流水号
            curBizSN = prefix + timeFormat + sn;

            // 记录流水号生成历史
            DesBizSnRecord record = new DesBizSnRecord();
            record.setBizSnId(bizSN.getBizSnId());
            record.setSn(curBizSN);
            recordService.save(record);

            return curBizSN;
        }
    }

    /**
     * 重置参照表记录，从1开始
     *
     * @param bizSnRefId  流水号参照表主键
     */
    public void resetBizSN(Long bizSnRefId) {
        DesBizSnRef ref = snRefService.getById(bizSnRefId);
        if (null == ref) {
            throw new BizException("流水号参照[" + bizSnRefId + "]不存在");
        }

        // 加锁
        String monitor = "RESET_BIZ_SN_MONITOR_" + ref.getBizSnId() + "_" + ref.getSnTime();
        // Resets of the same configuration and time value run one at a time in this JVM.
        synchronized (monitor.intern()) {
            // 重置回0，下次生成时从1开始
            ref.setCurSn(0);

            // 记录重置历史
            String resetInfo = ref.getResetInfo();
            // A blank history starts as an empty JSON array, so there is always a list to append
            // to.
            if(StrUtil.isBlank(resetInfo)) {
                resetInfo = "[]";
            }
            LoginUser loginUser = SecurityUtil.getLoginUser();
            JSONArray resetArray = JSONArray.parse(resetInfo);
            JSONObject reset = new JSONObject();
            // reset_by is null when no user is logged in, and reset_time is in epoch milliseconds.
            reset.put("reset_by", null != loginUser ? loginUser.getUserId() : null);
            reset.put("reset_time", System.currentTimeMillis());
            resetArray.add(reset);
            ref.setResetInfo(resetArray.toJSONString());
            snRefService.updateById(ref);
        }
    }

    /**
     * 按业务流水号模板编码查询
     *
     * @param templateCode  模板编码
     */
    public DesBizSn findByCode(String templateCode) {
        // Returns null when no template has this code.
        return baseMapper.selectOne(new QueryWrapper<DesBizSn>().lambda()
            .eq(DesBizSn::getTemplateCode, templateCode));
    }

}
