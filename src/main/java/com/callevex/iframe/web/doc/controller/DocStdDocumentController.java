/*
 * Exposes REST endpoints under /stdDocument for standard documents. Each handler passes its
 * parameters straight to DocStdDocumentService and wraps the result in a JsonResult. Lookups take
 * a dictionary code or document codes. Paging takes a page request, a directory and search text.
 * Saving takes a JSON body and returns the same entity object it passed to the service. Only
 * paging and deletion catch exceptions and turn them into error results; the other endpoints let
 * them propagate.
 */
package com.callevex.iframe.web.doc.controller;

import cn.dev33.satoken.SaManager;

import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.doc.entity.DocStdDocument;
import com.callevex.iframe.web.doc.service.DocStdDocumentService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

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
 * <p>
 * 标准文档表 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/stdDocument")
public class DocStdDocumentController {


    @Autowired
    private DocStdDocumentService documentService;

    /**
     * Serves /listFileType: the dictionary code goes to the service's listFileType, and its result
     * is returned as data.
     */
    @ApiOperation("根据目录id获取内容")
    @GetMapping("/listFileType")
    public JsonResult<?> getByDirId(@NotBlank(message = "字典编码不能为空") String dictCode) {
        return JsonResult.OK().data(documentService.listFileType(dictCode));
    }

    @ApiOperation("保存")
    @PostMapping("/save")
    @OptLog(type = OptType.SAVE, title = "保存标准文档")
    public JsonResult save(@Validated @RequestBody DocStdDocument entity) {
        documentService.saveDocStdFile(entity);
        return JsonResult.OK("保存成功").data(entity);
    }

    /**
     * Mapped for every HTTP method, and pageRequest is bound from request parameters rather than a
     * JSON body. On failure, the exception is logged through Sa-Token's logger and its message is
     * returned in an error result.
     */
    @ApiOperation("分页查询标准文档")
    @RequestMapping("/pageQueryStdDocFile")
    public JsonResult<?> pageQueryDocFile(PageRequest<DocStdDocument> pageRequest, Long dirId, String search) {
        try {
            PageRequest<DocStdDocument> page = documentService.pageQuery(pageRequest, dirId, search);
            return JsonResult.OK("分页查询文档成功").data(page);
        } catch (Exception e) {
            SaManager.log.error(e.getMessage(), e);
            return JsonResult.ERROR("分页查询文档失败，原因是：" + e.getMessage());
        }

    }

    /**
     * Any exception from removeById becomes an error result that carries its message, so nothing
     * propagates from this endpoint.
     */
    @RequestMapping("/deleteStdFileId")
    public JsonResult<?> deleteStdFileId(@NotNull Long stdFileId) {
        try {
            documentService.removeById(stdFileId);
            return JsonResult.OK("删除成功");
        } catch (Exception e) {
            return JsonResult.ERROR("删除失败，原因是：" + e.getMessage());
        }
    }

    /**
     * stdFileCodes is passed as one string, and fileListSign may be empty. Exceptions from the
     * service are not caught here.
     */
    @ApiOperation("根据标准文档code获取标准文档详情以及附件列表")
    @GetMapping("/getStdDetailByCode")
    public JsonResult<?> getStdDetailByCode(@NotBlank(message = "业务主键不能为空") Long bizId, @NotBlank(message = "标准文档编码不能为空") String stdFileCodes, @ApiParam("附件面板组件标识,可以为空") String fileListSign) {
        return JsonResult.OK().data(documentService.getStdDetailByCode(bizId,stdFileCodes,fileListSign));
    }

    /**
     * Takes only the document codes and calls a separate service method that has no business id.
     */
    @ApiOperation("根据标准文档code获取标准文档详情以及附件列表(无bizId)")
    @GetMapping("/getStdInfoWithoutBizId")
    public JsonResult<?> getStdInfoWithoutBizId(@NotBlank(message = "标准文档编码不能为空") String stdFileCodes) {
        return JsonResult.OK().data(documentService.getStdInfoWithoutBizId(stdFileCodes));
    }

}
