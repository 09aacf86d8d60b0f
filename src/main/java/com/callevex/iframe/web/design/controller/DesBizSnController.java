/*
 * Exposes HTTP endpoints under /des/bizSn for business serial-number rules: listing, saving,
 * paging, deleting and resetting rules, generating a number, and paging current and historical
 * reference records. Each method delegates to one of three services. Most wrap the call so that an
 * exception becomes an error result carrying its message instead of propagating.
 */
package com.callevex.iframe.web.design.controller;

import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.design.entity.DesBizSn;
import com.callevex.iframe.web.design.entity.DesBizSnRecord;
import com.callevex.iframe.web.design.entity.DesBizSnRef;
import com.callevex.iframe.web.design.service.DesBizSnRecordService;
import com.callevex.iframe.web.design.service.DesBizSnRefService;
import com.callevex.iframe.web.design.service.DesBizSnService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 业务流水号配置
 */
@RestController
@RequestMapping("/des/bizSn")
public class DesBizSnController {

    @Autowired
    private DesBizSnService bizSNService;

    @Autowired
    private DesBizSnRefService refService;

    /**
     * recordService serves only the history page query, and refService only the current-reference
     * page query.
     */
    @Autowired
    private DesBizSnRecordService recordService;

    /**
     * 查询业务流水号列表
     * @return
     */
    @GetMapping("queryBizSNList")
    public JsonResult<List<DesBizSn>> listDic() {
        // Returns the service's full list without paging; there is no try block, so a failure
        // propagates.
        List<DesBizSn> lists = bizSNService.list();
        return JsonResult.OK().data(lists);
    }

    /**
     * 保存业务流水号（新增、修改）
     * @param bizSN
     * @return
     */
    @PostMapping("/saveBizSN")
    public JsonResult<?> save(@RequestBody DesBizSn bizSN) {
        try {
            bizSNService.saveBizSN(bizSN);
            return JsonResult.OK("保存成功");
        } catch (Exception e) {
            // Only the exception message reaches the caller, and nothing is logged.
            return JsonResult.ERROR("保存失败，原因是：" + e.getMessage());
        }
    }

    /**
     * 页面查询
     * @param pageRequest
     * @param search
     * @return
     */
    @RequestMapping("/pageQueryBizSN")
    public JsonResult<DesBizSn> pageQueryBizSN(PageRequest<DesBizSn> pageRequest, String search) {
        try {
            // The filled page is returned as the data of a success result.
            PageRequest<DesBizSn> data = bizSNService.pageQuery(pageRequest, search);
            return JsonResult.OK("查询成功").data(data);
        } catch (Exception e) {
            return JsonResult.ERROR("查询失败，原因是：" + e.getMessage());
        }
    }

    /**
     * 删除业务流水号
     *
     * @param bizSNId 业务流水号ID
     * @return
     */
    @RequestMapping("/deleteBizSN")
    public JsonResult<?> deleteBizSn(@NotNull Long bizSNId) {
        try {
            // removeById receives the id as given; any exception it throws becomes an error
            // result.
            bizSNService.removeById(bizSNId);
            return JsonResult.OK("删除成功");
        } catch (Exception e) {
            return JsonResult.ERROR("删除失败，原因是：" + e.getMessage());
        }
    }

    @RequestMapping("/generate")
    public String generateBizSN(String code, String param, String param1, String param2) {
        // All three keys are always put, so a missing request parameter appears as a null value
        // rather than an absent key.
        Map<String, Object> params = new HashMap<>();
        params.put("param", param);
        params.put("param1", param1);
        params.put("param2", param2);
        // Returns the raw serial string, not a JsonResult, and lets service exceptions propagate.
        return bizSNService.generateBizSN(code, params);
    }

    /**
     * 页面查询当前最新引用记录
     * @param pageRequest
     * @param bizSnId
     * @param search
     * @return
     */
    @RequestMapping("/pageQueryRef")
    public JsonResult<?> pageQueryBizSnRef(PageRequest<DesBizSnRef> pageRequest, Long bizSnId, String search) {
        try {
            // bizSnId has no constraint annotation, so it can arrive as null.
            PageRequest<DesBizSnRef> page = refService.pageQuery(pageRequest, bizSnId, search);
            return JsonResult.OK("查询成功").data(page);
        } catch (Exception e) {
            return JsonResult.ERROR("查询失败，原因是：" + e.getMessage());
        }
    }

    /**
     * 页面查询历史引用记录
     * @param pageRequest
     * @param bizSnId
     * @param search
     * @return
     */
    @RequestMapping("/pageQueryRecord")
    public JsonResult<?> pageQueryBizSnRecord(PageRequest<DesBizSnRecord> pageRequest, Long bizSnId, String search) {
        try {
            // This has the same shape as the current-reference query but reads historical records
            // from the record service.
            PageRequest<DesBizSnRecord> page = recordService.pageQuery(pageRequest, bizSnId, search);
            return JsonResult.OK("查询成功").data(page);
        } catch (Exception e) {
            return JsonResult.ERROR("查询失败，原因是：" + e.getMessage());
        }
    }

    /**
     * 重置流水号重新开始
     *
     * @return
     */
    @RequestMapping("/reset")
    public JsonResult<?> resetBizSN(@NotNull Long bizSnRefId) {
        try {
            // The id passed here is bizSnRefId, unlike the delete endpoint, which takes bizSNId.
            bizSNService.resetBizSN(bizSnRefId);
            return JsonResult.OK("重置成功");
        } catch (Exception e) {
            return JsonResult.ERROR("重置失败，原因是：" + e.getMessage());
        }
    }

}
