/*
 * Builds an Excel download from rows that another endpoint on this same host returns. Paging
 * parameters are set from the request's mode, and the API's host must equal the server name of the
 * current request. The caller's Sa-Token is forwarded as a header and the API is called with GET.
 * The reply's data (a bare array, or an object's "rows") is flattened into maps and, in "selected"
 * mode, filtered by id. The requested fields give the ordered column titles, and the bytes from
 * DynamicEasyExcelExportUtils go back through BaseController.renderFile.
 */
package com.callevex.iframe.web.base.controller;

import cn.dev33.satoken.stp.SaTokenInfo;
import cn.dev33.satoken.stp.StpUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.base.pojo.ExportExcelRequest;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.controller.BaseController;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.utils.CommonServletUtil;
import com.callevex.iframe.web.common.utils.DynamicEasyExcelExportUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * Excel导出控制器
 */

@Api(tags = "excel文件导出")
@RestController
@Validated
@RequestMapping("/base/excel")
public class BaseExcelExportController extends BaseController {


    /**
     * 导出
     */
    @ApiOperation("导出")
    @PostMapping("/export")
    @OptLog(type = OptType.EXPORT, title = "excel文件导出")
    public ResponseEntity<ByteArrayResource> export(@RequestBody @Validated ExportExcelRequest exportExcelRequest) {
        // 请求api获取数据
        Map<String, Object> paramMap = exportExcelRequest.getParams();
        // 获取导出当面页
        if ("current".equalsIgnoreCase(exportExcelRequest.getMode()) && ObjectUtil.isNotNull(exportExcelRequest.getPageRequest())) {
            // Only the "current" mode with a page object present copies its page number and size;
            // without a page object the params are sent as given.
            paramMap.put("current", exportExcelRequest.getPageRequest().getCurrent());
            paramMap.put("size", exportExcelRequest.getPageRequest().getSize());
        }
        // 获取全量数据
        if ("all".equalsIgnoreCase(exportExcelRequest.getMode())) {
            // Asks for page 1 with a size of 100000000 so one call returns the whole set, provided
            // the target API pages on "current" and "size". Modes other than "current" and "all"
            // leave the params untouched, so "selected" filters only what that single call
            // returns.
            paramMap.put("current", 1L);
            paramMap.put("size", 100000000L);
        }
        // 只请求本服务所在主机的接口，令牌不发往别处
        if (!StrUtil.equalsIgnoreCase(URLUtil.url(exportExcelRequest.getApi()).getHost(), CommonServletUtil.getRequest().getServerName())) {
            // The check compares hosts case-insensitively and runs before the token is read, so a
            // request naming any other host fails here and no call is made.
            throw new BizException("导出接口须为本服务的接口");
        }
        // 设置请求头
        HashMap<String, String> headers = new HashMap<>();
        // The current login's token name and value become a header, so the internal call runs as
        // the same user with the same permissions.
        SaTokenInfo saTokenInfo = StpUtil.getTokenInfo();
        headers.put(saTokenInfo.tokenName, saTokenInfo.tokenValue);
        // 调用远程接口
        String repDatas = HttpUtil.createGet(exportExcelRequest.getApi()).addHeaders(headers).form(paramMap).execute().body();
        // The raw body is parsed as a JsonResult so that its data part can be read whatever the
        // target endpoint's declared type.
        JsonResult jsonResult = JSONObject.parseObject(repDatas, JsonResult.class);
        // 对请求数据进行处理，处理成map类型
        JSONArray dataArrays;
        // Two reply shapes are handled: a paged object whose array sits under "rows", or the data
        // being the array itself.
        if (jsonResult.getData() instanceof JSONObject) {
            dataArrays = ((JSONObject) jsonResult.getData()).getJSONArray("rows");
        } else {
            dataArrays = (JSONArray) jsonResult.getData();
        }
        // Each JSON object is copied into a plain HashMap because the export utility takes
        // List<Map<String, Object>>; key order here is irrelevant since the header map fixes
        // column order.
        List<Map<String, Object>> dataMapLs = new ArrayList<>();
        for (int i = 0; i < dataArrays.size(); i++) {
            JSONObject jsonObject = dataArrays.getJSONObject(i);
            Map<String, Object> map = new HashMap<>();
            for (String key : jsonObject.keySet()) {
                map.put(key, jsonObject.get(key));
            }
            dataMapLs.add(map);
        }
        // 导出选中
        if ("selected".equalsIgnoreCase(exportExcelRequest.getMode())) {
            // A row is kept when its key-field value, turned into text and parsed as a Long,
            // appears in ids. With ids [3, 7] and rows whose key is 3, 5 and 7, only rows 3 and 7
            // remain.
            dataMapLs = dataMapLs.stream().filter(m -> ObjectUtil.contains(exportExcelRequest.getIds(), Long.valueOf(m.get(exportExcelRequest.getKeyField()).toString()))).collect(Collectors.toList());
        }
        // 构造map的顺序表头
        LinkedHashMap<String, String> sortedHeadMap = new LinkedHashMap<>();
        // LinkedHashMap keeps the request's field order as column order; a repeated field keeps
        // its first position but takes the later title.
        exportExcelRequest.getFields().forEach(exportFields -> {
            sortedHeadMap.put(exportFields.getField(), exportFields.getTitle());
        });
        // 导出excel
        byte[] fileBytes = DynamicEasyExcelExportUtils.exportExcelFile(sortedHeadMap, dataMapLs);
        // renderFile from BaseController turns the bytes and the requested file name into the
        // download response.
        return renderFile(fileBytes, exportExcelRequest.getFileName());
    }

}
