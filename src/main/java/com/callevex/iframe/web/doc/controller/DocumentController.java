/*
 * Exposes REST endpoints under /document for directories, stored files and their versions,
 * downloads, previews and links to business records. Each handler delegates to DocumentService,
 * DocFileService or DocDirectoryService. Most handlers wrap the call in try/catch, log the
 * exception and return a JsonResult error that carries its message. The download and OnlyOffice
 * callback endpoints return void and hand the servlet response to the service. The preview
 * endpoints redirect to a URL built by the service and rethrow any failure as a BizException.
 */
package com.callevex.iframe.web.doc.controller;

import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.doc.config.DocumentProperties;
import com.callevex.iframe.web.doc.dto.DocFileDTO;
import com.callevex.iframe.web.doc.entity.DocDirectory;
import com.callevex.iframe.web.doc.entity.DocFile;
import com.callevex.iframe.web.doc.entity.DocFileVersion;
import com.callevex.iframe.web.doc.service.DocDirectoryService;
import com.callevex.iframe.web.doc.service.DocFileService;
import com.callevex.iframe.web.doc.service.DocumentService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 业务文件核心接口 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/document")
public class DocumentController {

    private static final Logger log = LoggerFactory.getLogger(DocumentController.class);

    @Autowired
    private DocumentService documentService;

    @Autowired
    private DocFileService docFileService;

    @Autowired
    private DocDirectoryService directoryService;

    @Autowired
    private DocumentProperties documentProperties;

    /**
     * Any failure from saveDirectory is logged and reported as an error result, not as an HTTP
     * error status.
     */
    @ApiOperation("添加目录")
    @PostMapping("/addDir")
    public JsonResult<?> saveDirectory(@RequestBody DocDirectory dir) {
        try {
            directoryService.saveDirectory(dir);
            return JsonResult.OK("保存成功");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("保存目录失败，原因是：" + e.getMessage());
        }
    }

    /**
     * Returns the directory record exactly as getById yields it, and nothing here catches
     * exceptions.
     */
    @ApiOperation("根据目录id获取内容")
    @GetMapping("/getByDirId")
    public JsonResult<?> getByDirId(Long dirId) {
        return JsonResult.OK().data(directoryService.getById(dirId));
    }

    /**
     * Deletion goes through DocumentService, not DocDirectoryService, even though
     * DocDirectoryService handles saving and lookup.
     */
    @ApiOperation("删除目录")
    @RequestMapping("/deleteDir")
    public JsonResult<?> deleteDirectory(Long dirId) {
        try {
            documentService.deleteDirectory(dirId);
            return JsonResult.OK("删除目录成功");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("删除目录失败，原因是：" + e.getMessage());
        }
    }

    /**
     * dirId is passed to getDirTree as the starting directory. The list's element type is a
     * wildcard, so the JSON shape is whatever the service builds.
     */
    @ApiOperation("获取目录树")
    @RequestMapping("/getDirTree")
    public JsonResult<?> getDirectoryTree(Long dirId) {
        try {
            List<?> list = documentService.getDirTree(dirId);
            return JsonResult.OK("获取目录树成功").data(list);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("获取目录树失败，原因是：" + e.getMessage());
        }
    }

    /**
     * Mapped for every HTTP method. pageRequest comes from query parameters, and dirId and search
     * are passed through unchanged for the service to filter on.
     */
    @ApiOperation("分页查询文档")
    @RequestMapping("/pageQueryDocFile")
    public JsonResult<?> pageQueryDocFile(PageRequest<DocFile> pageRequest, Long dirId, String search) {
        try {
            PageRequest<DocFile> page = docFileService.pageQuery(pageRequest, dirId, search);
            return JsonResult.OK("分页查询文档成功").data(page);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("分页查询文档失败，原因是：" + e.getMessage());
        }
    }

    /**
     * The detail is typed as Object, so the response carries whatever structure queryDocFileDetail
     * returns.
     */
    @ApiOperation("获取文档详细信息")
    @RequestMapping("/getDocFileDetail")
    public JsonResult<?> getDocFileDetail(Long fileId) {
        try {
            Object detail = docFileService.queryDocFileDetail(fileId);
            return JsonResult.OK("获取文档详细信息成功").data(detail);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("获取文档详细信息失败，原因是：" + e.getMessage());
        }
    }

    /**
     * Goes through DocumentService rather than DocFileService, which serves the queries in this
     * class.
     */
    @ApiOperation("删除文档")
    @RequestMapping("/deleteFile")
    public JsonResult<?> deleteFile(Long fileId) {
        try {
            documentService.deleteDocument(fileId);
            return JsonResult.OK("删除文档成功");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("删除文档失败，原因是：" + e.getMessage());
        }
    }

    /**
     * Returns every stored version of one file as DocFileVersion records; these version ids are
     * what the version download and preview endpoints expect.
     */
    @ApiOperation("获取文档所有版本")
    @RequestMapping("/getAllDocFileVersion")
    public JsonResult<?> getAllDocFileVersion(Long fileId) {
        try {
            List<DocFileVersion> versions = documentService.getAllDocFileVersion(fileId);
            return JsonResult.OK("获取文档所有版本成功").data(versions);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("获取文档所有版本失败，原因是：" + e.getMessage());
        }
    }

    /**
     * All business links are optional request parameters passed through as-is: bizCode, bizId,
     * stdFileId and stdFileCode.
     */
    @ApiOperation("文档上传")
    @PostMapping("/upload")
    public JsonResult<?> upload(MultipartFile file,
                                Long dirId,
                                String bizCode,
                                Long bizId,
                                Long stdFileId,
                                String stdFileCode) {
        try {
            Long fileId = documentService.upload(file, dirId, bizCode, bizId, stdFileId, stdFileCode);
            // A null id from the service counts as failure even though no exception was thrown.
            // Otherwise, the new file id is returned so the client can use it later, for example
            // in writeBackBizInfo.
            if (null == fileId)
                return JsonResult.ERROR("上传失败");
            else
                return JsonResult.OK("上传成功").data(fileId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("文件上传失败，原因是：" + e.getMessage());
        }
    }

    /**
     * Responds with the file id it was given, not the id of the new version.
     */
    @ApiOperation("文档版本上传")
    @PostMapping("/upload/version")
    public JsonResult<?> uploadVersion(MultipartFile file,
                                       @NotNull(message = "文档id不能为空") Long fileId) {
        try {
            documentService.uploadVersion(file, fileId);
            return JsonResult.OK("上传成功").data(fileId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("文件上传失败，原因是：" + e.getMessage());
        }
    }

    /**
     * The response object goes to the service, which produces the download. Exceptions are not
     * caught here, so no JsonResult is ever returned.
     */
    @ApiOperation("文档下载")
    @RequestMapping("/download")
    public void download(Long fileId, HttpServletResponse resp) {
        documentService.download(fileId, resp);
    }


    /**
     * waterMarkText is passed to the service unchanged, together with the file id and the
     * response.
     */
    @ApiOperation("文档下载添加水印")
    @RequestMapping("/downloadWaterMark")
    public void downloadWaterMark(Long fileId,String waterMarkText, HttpServletResponse resp) {
        documentService.downloadWaterMark(fileId,waterMarkText, resp);
    }

    /**
     * Takes a version id from getAllDocFileVersion, not a file id.
     */
    @ApiOperation("文档版本下载")
    @RequestMapping("/download/version")
    public void downloadVersion(Long versionId, HttpServletResponse resp) {
        documentService.downloadVersion(versionId, resp);
    }

    /**
     * Updates the name and the archive detail in one service call. How a null for either one is
     * handled is left to changeFileName.
     */
    @ApiOperation("修改文档名称、归档明细")
    @RequestMapping("/changeFileName")
    public JsonResult<?> changeFileName(Long fileId, String fileName, String archiveDetail) {
        try {
            documentService.changeFileName(fileId, fileName, archiveDetail);
            return JsonResult.OK("修改文档成功");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("修改文档失败，原因是：" + e.getMessage());
        }
    }

    /**
     * sendRedirect sends the client to the service's preview URL. Any failure, including an
     * IOException from the redirect itself, becomes a BizException whose message wraps the cause.
     */
    @ApiOperation("文档预览")
    @RequestMapping("/preview")
    public void preview(Long fileId, HttpServletRequest request, HttpServletResponse resp) {
        try {
            resp.sendRedirect(documentService.getPreviewUrl(fileId));
        } catch (Exception e) {
            throw new BizException("文档预览失败，原因是：" + e.getMessage());
        }
    }

    /**
     * Same redirect-and-rethrow pattern as preview, keyed by version id.
     */
    @ApiOperation("文档版本预览")
    @RequestMapping("/preview/version")
    public void previewVersion(@NotNull(message = "文档版本id不能为空") Long versionId, HttpServletResponse resp) {
        try {
            resp.sendRedirect(documentService.getVersionPreviewUrl(versionId));
        } catch (Exception e) {
            throw new BizException("文档预览失败，原因是：" + e.getMessage());
        }
    }

    /**
     * Sets the business code and id on an existing file, for example one uploaded without them.
     * Errors are logged and returned with their message.
     */
    @ApiOperation("回写文档关联的业务信息")
    @RequestMapping("/writeBackBizInfo")
    public JsonResult<?> writeBackBizInfo(@NotNull Long fileId, @NotBlank String bizCode, @NotNull Long bizId) {
        try {
            docFileService.writeBackFileBizInfo(fileId, bizCode, bizId);
            return JsonResult.OK("回写成功");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("回写失败，原因是：" + e.getMessage());
        }
    }

    /**
     * Only bizId is required. bizCode and fileListSign are optional, and the service uses them to
     * narrow the attachment list.
     */
    @ApiOperation("根据业务ID查找附件列表")
    @RequestMapping("/findDocFileList")
    public JsonResult<?> findDocFileList(@ApiParam(value = "业务表主键", required = true) @NotNull(message = "业务表主键不能为空") Long bizId, @ApiParam("数据模型编码,可以为空") String bizCode, @ApiParam("附件面板组件标识,可以为空") String fileListSign) {
        try {
            List<DocFileDTO> fileList = docFileService.findDocFileList(bizId, bizCode, fileListSign);
            return JsonResult.OK().data(fileList);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return JsonResult.ERROR("附件查找出错，原因是：" + e.getMessage());
        }
    }

    /**
     * Called by the OnlyOffice document server rather than by the browser. fileId and fileName are
     * required query parameters. The raw request and response go to the service so it can read the
     * callback body and write the reply.
     */
    @ApiOperation("onlyoffice 文档保存(回调方法,在Web编辑窗口关闭10s后回调)")
    @RequestMapping("/savedoc")
    @ResponseBody
    public void savedoc(@RequestParam(value = "fileId") Long fileId, @RequestParam(value = "fileName") String fileName,
                        HttpServletRequest request, HttpServletResponse response) {
        documentService.saveDocOfOnlyOffice(fileId, fileName, request, response);
    }

    /**
     * A file returned by the service is passed back as data; if the service returns null, the
     * result is still a success with null data.
     */
    @ApiOperation("根据bizCode查询范本文件信息")
    @GetMapping("/getTemplateFileByBizCode")
    @OptLog(type = OptType.SELECT, title = "根据bizCode查询范本文件信息")
    public JsonResult getTemplateFileByBizCode(@NotNull(message = "表名不能为空") String bizCode){
        try {
            DocFile file = documentService.getTemplateFileByBizCode(bizCode);
            return JsonResult.OK().data(file);
        } catch (Exception e) {
            // Every exception is reported with the fixed no-template message, so a missing
            // template and any other failure look the same to the client.
            return JsonResult.ERROR("未发现范本，请先上传");
        }

    }

    @ApiOperation("根据文件ids获取文件列表")
    @GetMapping("/getDocFileList")
    @OptLog(type = OptType.SELECT, title = "根据文件ids获取文件列表")
    public JsonResult<?> getDocFileList(@NotNull(message = "文件ids不能为空") String fileIds){
        // fileIds arrives as one string and is passed whole to getDocFileList. Exceptions are not
        // caught here.
        return JsonResult.OK().data(docFileService.getDocFileList(fileIds));
    }
}
