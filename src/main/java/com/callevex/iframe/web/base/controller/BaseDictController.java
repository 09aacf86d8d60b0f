/*
 * Serves dictionary and dictionary item requests under /base/baseDict, passing work to
 * BaseDictService and BaseDictItemService and wrapping each result in a JsonResult. Besides
 * single-record reads, saves and deletes, it builds item trees, loads all dictionaries with their
 * items in two queries, and enables or disables items in batches. Export writes the dictionaries
 * as a dated JSON file download. Import reads such a JSON array back and saves it one dictionary
 * at a time. Save, delete, export and import endpoints and the two by-ID reads carry OptLog; the
 * other endpoints, including batch enable and disable, do not.
 */
package com.callevex.iframe.web.base.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONObject;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.callevex.iframe.web.base.entity.BaseDict;
import com.callevex.iframe.web.base.entity.BaseDictItem;
import com.callevex.iframe.web.base.pojo.BaseDictValueRequest;
import com.callevex.iframe.web.base.service.BaseDictItemService;
import com.callevex.iframe.web.base.service.BaseDictService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.controller.BaseController;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.utils.CommonDownloadUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 字典管理
 */
@Api(tags = "字典管理")
@RestController
@Validated
@RequestMapping("/base/baseDict")
public class BaseDictController extends BaseController {
    /**
     * The two services split the work: dictionaries go through baseDictService, as do single-item
     * save and delete and getDictItemList, while other item reads and the batch updates go through
     * baseDictItemService.
     */
    @Autowired
    BaseDictService baseDictService;
    @Autowired
    BaseDictItemService baseDictItemService;

    @ApiOperation("查询字典列表")
    @GetMapping("/list")
    public JsonResult<List<BaseDict>> listDic(@ApiParam("字典类型") String dictType) {
        // dictType is optional and goes to the service unchanged, so a missing value arrives as
        // null.
        List<BaseDict> lists = baseDictService.listDic(dictType);
        return JsonResult.OK().data(lists);
    }

    @ApiOperation("分页查询字典列表")
    @GetMapping("/page")
    public JsonResult<List<BaseDict>> pageDic(@ApiParam("模糊搜索") String search,
                                              @ApiParam("是否内置") Integer embed,
                                              @ApiParam("字典类型") String dictType,
                                              PageRequest pageRequest) {
        // The service fills the given PageRequest, and that object, not a separate result, is
        // returned. embed, search and dictType may each be null.
        baseDictService.pageDic(pageRequest, embed, search, dictType);
        return JsonResult.OK().data(pageRequest);
    }

    @ApiOperation("查询字典项列表")
    @GetMapping("/listDictItem")
    public JsonResult<List<BaseDictItem>> listDictItemByCode(@ApiParam(value = "字典编码", required = true) @NotBlank(message = "字典编码不能为空") String dictCode) {
        // A null or empty code returns an empty list typed for BaseDictItem without calling the
        // service.
        if (StrUtil.isEmpty(dictCode)) {
            return JsonResult.OK().data(CollUtil.empty(BaseDictItem.class));
        }
        return JsonResult.OK().data(baseDictItemService.listItemsByDictCode(dictCode));
    }

    @ApiOperation("获取字典信息(包含字典项)")
    @GetMapping("/getByCode")
    public JsonResult<BaseDict> getDictByCode(@ApiParam(value = "字典编码", required = true) @NotBlank(message = "字典编码不能为空") String dictCode) {
        return JsonResult.OK().data(baseDictService.getDictByCode(dictCode));
    }

    @ApiOperation("保存字典信息(包含字典项)")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存字典信息(包含字典项)")
    public JsonResult<BaseDict> saveDict(@RequestBody @Validated BaseDict entity) {
        // The data returned is whatever saveDict returns, not the request body itself.
        return JsonResult.OK().data(baseDictService.saveDict(entity));
    }

    @ApiOperation("删除字典(包含字典项)")
    @GetMapping("/deleteByCode")
    @OptLog(type = OptType.DELETE, title = "删除字典(包含字典项)")
    public JsonResult delDictByCode(@ApiParam(value = "字典编码", required = true) @NotBlank(message = "字典编码不能为空") String dictCode) {
        // The response carries no data, only the OK status.
        baseDictService.deleteDictByCode(dictCode);
        return JsonResult.OK();
    }

    @ApiOperation("保存字典项")
    @PostMapping("/saveItem")
    @OptLog(type = OptType.SAVE, title = "保存字典项")
    public JsonResult<BaseDictItem> saveItem(@RequestBody @Validated BaseDictItem dicItem) {
        return JsonResult.OK().data(baseDictService.saveDictItem(dicItem));
    }

    @ApiOperation("根据ID删除字典项")
    @GetMapping("/deleteDictItem")
    @OptLog(type = OptType.DELETE, title = "根据ID删除字典项")
    public JsonResult deleteDictItem(@ApiParam(value = "字典项ID", required = true) @NotNull(message = "字典项ID不能为空") Long dictItemId) {
        baseDictService.deleteDictItem(dictItemId);
        return JsonResult.OK();
    }

    @ApiOperation("返回字典项树形结构")
    @GetMapping("/treeDictItemByCode")
    public JsonResult<List<BaseDictItem>> treeDictItemByCode(@ApiParam(value = "字典编码", required = true) @NotBlank(message = "字典编码不能为空") String dictCode,
                                                             @ApiParam("模糊搜索") String search) {
        if (StrUtil.isEmpty(dictCode)) {
            return JsonResult.OK().data(CollUtil.empty(BaseDictItem.class));
        }
        return JsonResult.OK().data(baseDictItemService.treeDicItemByCode(dictCode, search));
    }

    @ApiOperation("返回所有的字典数据及相应的字典项")
    @GetMapping("/getDictData")
    public JsonResult<List<BaseDict>> getDicts() {
        // Both tables are read in full once and items are grouped in memory. With 3 dictionaries
        // and 10 items the filter below makes 30 comparisons instead of issuing one query per
        // dictionary.
        List<BaseDict> dictList = baseDictService.list();
        List<BaseDictItem> dictItemList = baseDictItemService.list();
        dictList.stream().forEach(dict -> {
            // Items are matched by dictCode and ordered by ordNo ascending, items without ordNo last.
            // A dictionary with a null code throws on equals.
            List<BaseDictItem> items = dictItemList.stream().filter(dictItem -> dict.getDictCode().equals(dictItem.getDictCode())).sorted(Comparator.comparing(BaseDictItem::getOrdNo, Comparator.nullsLast(Comparator.naturalOrder()))).collect(Collectors.toList());
            // The items are set on the loaded dictionary objects themselves, and those objects are
            // then returned as the response data.
            dict.setItems(items);
        });
        return JsonResult.OK().data(dictList);
    }

    @ApiOperation("导出字典数据")
    @RequestMapping("/export")
    @OptLog(type = OptType.EXPORT, title = "导出字典数据")
    public void export(@ApiParam("是否内置") Integer embed, HttpServletResponse response) {
        // When embed is null the condition is skipped and every dictionary is exported. With embed
        // set, only rows whose embed equals it are kept. In both cases rows are ordered by
        // dictCode ascending.
        List<BaseDict> dictList = baseDictService.list(
                new QueryWrapper<BaseDict>()
                        .lambda()
                        .eq(embed != null, BaseDict::getEmbed, embed)
                        .orderByAsc(BaseDict::getDictCode)
        );

        //设置时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //设置文件名
        Date currentDate = new Date();
        // SimpleDateFormat uses the server's default time zone. The formatted day goes into the
        // file name, giving a name of the form dicData-yyyy-MM-dd.json.
        String currentDateStr = sdf.format(currentDate);

        // With a null list nothing is written to the response. An empty list still downloads,
        // serialised as [].
        if (dictList != null) {
            String json = JSON.toJSONString(dictList);
            String fileName = "dicData-" + currentDateStr + ".json";
            // The JSON is encoded as UTF-8, so the file encoding does not depend on the server.
            CommonDownloadUtil.download(fileName, json.getBytes(StandardCharsets.UTF_8), response);
        }
    }

    @ApiOperation("导入字典数据")
    @PostMapping("/import")
    @OptLog(type = OptType.IMPORT, title = "导入字典数据")
    public JsonResult<?> importData(@RequestBody JSONObject file) {
        // The body must hold the JSON array text of an export under the key fileContent, so the
        // contents of an exported file can be sent back as they are.
        String fileText = file.getStr("fileContent");
        List<JSONObject> list = JSON.parseArray(fileText, JSONObject.class);

        for (JSONObject object : list) {
            // Each element is written back to text and parsed into BaseDict, so fields are mapped
            // by fastjson's bean rules.
            BaseDict dicData = JSON.parseObject(object.toString(), BaseDict.class);

            // 判断字典数据是否重复
            boolean isRepeat = baseDictService.isRepeat(dicData);
            // 不重复时设置字典数据id为null
            if (!isRepeat) {
                // A dictionary that isRepeat reports as not repeated loses the ID it carried in
                // the file before saving. Only records reported as repeated keep their exported
                // ID.
                dicData.setDictId(null);
            }

            // Records are saved one by one in the order they appear in the file.
            baseDictService.saveEntity(dicData);
        }

        return JsonResult.OK();
    }

    @ApiOperation("根据DictItem的value获取该字典项下及其所有的子字典项")
    @PostMapping("/getDictDataByDictValue")
    public JsonResult<List<BaseDictItem>> getDictDataByDictValue(@RequestBody BaseDictValueRequest request) {
        // The whole request object is handed over, so the service decides which value and
        // dictionary it selects.
        List<BaseDictItem> resultList = baseDictItemService.getDictDataByDictValue(request);
        return JsonResult.OK().data(resultList);
    }

    @ApiOperation("根据ID查询字典")
    @GetMapping("/getDictById")
    @OptLog(type = OptType.SELECT, title = "根据ID查询字典")
    public JsonResult getDictById(@ApiParam(value = "字典ID", required = true) @NotNull(message = "字典ID不能为空") Long dictId) {
        return JsonResult.OK().data(baseDictService.getById(dictId));
    }


    @ApiOperation("根据ID查询字典项")
    @GetMapping("/getDictItemById")
    @OptLog(type = OptType.SELECT, title = "根据ID查询字典项")
    public JsonResult getDictItemById(@ApiParam(value = "字典项ID", required = true) @NotNull(message = "字典项ID不能为空") Long dictItemId) {
        return JsonResult.OK().data(baseDictItemService.getById(dictItemId));
    }

    @ApiOperation("对多个字典项启用操作")
    @PostMapping("/enabledDicItems")
    public JsonResult enabledDicItems(@RequestBody List<BaseDictItem> dictItemList) {
        // The list is passed to the service as received. The same holds for the disable endpoint
        // below.
        baseDictItemService.enabledDicItems(dictItemList);
        return JsonResult.OK();
    }

    @ApiOperation("对多个字典项禁用操作")
    @PostMapping("/disabledDicItems")
    public JsonResult disabledDicItems(@RequestBody List<BaseDictItem> dictItemList) {
        baseDictItemService.disabledDicItems(dictItemList);
        return JsonResult.OK();
    }

    @ApiOperation("查询字典列表")
    @GetMapping("/getDictItemList")
    public JsonResult<List<BaseDictItem>> getDictItemList(String dictCode, Integer ordNo) {
        // Both parameters are optional and go to the service unchanged, possibly as null.
        List<BaseDictItem> lists = baseDictService.getDictItemList(dictCode, ordNo);
        return JsonResult.OK().data(lists);
    }

    @ApiOperation("异步加载字典项树形结构")
    @GetMapping("/treeLoadDictItemByCode")
    public JsonResult<List<BaseDictItem>> treeLoadDictItemByCode (@ApiParam(value = "字典编码", required = true) @NotBlank(message = "字典编码不能为空") String dictCode,
                                                                  @ApiParam("字典项Id") Long dictItemId,
                                                                  @ApiParam("字典类型") String dictType) {
        // This is the same empty-code guard as in the other item queries. dictItemId and dictType
        // are optional and are passed on unchanged, possibly as null.
        if (StrUtil.isEmpty(dictCode)) {
            return JsonResult.OK().data(CollUtil.empty(BaseDictItem.class));
        }
        return JsonResult.OK().data(baseDictItemService.asyncLoadDictItemByCode(dictCode, dictItemId, dictType));
    }

    @ApiOperation("查询异步字典项树形结构")
    @GetMapping("/searchAsyncDictItem")
    public JsonResult<List<BaseDictItem>> searchAsyncDictItem(@ApiParam(value = "字典编码", required = true) @NotBlank(message = "字典编码不能为空") String dictCode,
                                                              @ApiParam("模糊搜索") String searchKeys) {
        if (StrUtil.isEmpty(dictCode)) {
            return JsonResult.OK().data(CollUtil.empty(BaseDictItem.class));
        }
        // searchKeys may be null and is passed through unchanged.
        return JsonResult.OK().data(baseDictItemService.searchAsyncDictItem(dictCode, searchKeys));
    }

    @ApiOperation("查询异步字典项")
    @GetMapping("/listDictItemBySearch")
    public JsonResult<List<BaseDictItem>> listDictItemBySearch(@ApiParam(value = "字典编码", required = true) @NotBlank(message = "字典编码不能为空") String dictCode,
                                                             @ApiParam("模糊搜索") String searchKeys) {
        if (StrUtil.isEmpty(dictCode)) {
            return JsonResult.OK().data(CollUtil.empty(BaseDictItem.class));
        }
        return JsonResult.OK().data(baseDictItemService.listAllByOrder(dictCode, searchKeys));
    }
}
