/*
 * Handles the document rows: paging and lookup, creating a row for an uploaded file, writing
 * business links back, and building preview links. Queries that return DocFileDTO go through
 * dtoWrapper, which left-joins the current version to add size and content type. Directory scoping
 * uses the subtree walk of DocDirectoryService. A preview link wraps this application's download
 * address inside the configured viewer address.
 */
package com.callevex.iframe.web.doc.service;

import cn.dev33.satoken.SaManager;
import cn.dev33.satoken.stp.StpUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.doc.dto.DocFileDTO;
import com.callevex.iframe.web.doc.entity.DocDirectory;
import com.callevex.iframe.web.doc.entity.DocFile;
import com.callevex.iframe.web.doc.entity.DocFileVersion;
import com.callevex.iframe.web.doc.mapper.DocFileMapper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.dromara.x.file.storage.core.FileInfo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 文档
 */
@Service
public class DocFileService extends MPJBaseServiceImpl<DocFileMapper, DocFile> {

    @Autowired
    private DocDirectoryService docDirService;

    /**
     * 在线预览服务地址 iframe.doc.preview.viewer-url
     */
    @Value("${iframe.doc.preview.viewer-url:}")
    private String viewerUrl;

    /**
     * 预览服务取文件时访问本程序的地址 iframe.doc.preview.file-url
     */
    @Value("${iframe.doc.preview.file-url:}")
    private String fileUrl;

    /**
     * A null dirId spans all directories and an empty search adds no filter; otherwise fileName
     * must contain search. Results are newest first.
     */
    public PageRequest<DocFile> pageQuery(PageRequest<DocFile> pageRequest, Long dirId, String search) {
        return page(pageRequest, new LambdaQueryWrapper<DocFile>()
                .eq(null != dirId, DocFile::getDirId, dirId)
                .like(StrUtil.isNotEmpty(search), DocFile::getFileName, search)
                .orderByDesc(DocFile::getCreateTime));
    }

    /**
     * Returns null when no document has this id.
     */
    public Object queryDocFileDetail(Long fileId) {
        return selectJoinOne(DocFileDTO.class, dtoWrapper().eq(DocFile::getFileId, fileId));
    }

    /**
     * 目录及其下级目录中的文档
     */
    public List<DocFile> getAllFilesByDirId(Long dirId) {
        if (null == dirId) {
            return Collections.emptyList();
        }
        // The subtree includes dirId itself; an empty result returns early instead of building an
        // empty IN condition.
        List<Long> dirIds = docDirService.getDirectoryAndChildren(dirId).stream().map(DocDirectory::getDirId).collect(Collectors.toList());
        if (dirIds.isEmpty()) {
            return Collections.emptyList();
        }
        return list(new LambdaQueryWrapper<DocFile>().in(DocFile::getDirId, dirIds));
    }

    /**
     * fileId and versionId come from the caller; bizId is the storage objectId converted to Long,
     * or null when it is absent or not numeric, and bizCode is the objectType.
     */
    public DocFile saveFile(FileInfo fileInfo, Long dirId, Long fileId, Long versionId, Long stdFileId, String stdFileCode) {
        DocFile docFile = new DocFile();
        docFile.setFileId(fileId);
        docFile.setDirId(dirId);
        docFile.setVersionId(versionId);
        docFile.setFileName(fileInfo.getOriginalFilename());
        docFile.setBizId(Convert.toLong(fileInfo.getObjectId(), null));
        docFile.setBizCode(fileInfo.getObjectType());
        docFile.setStdFileId(stdFileId);
        docFile.setStdFileCode(stdFileCode);
        save(docFile);
        return docFile;
    }

    /**
     * 预览地址: 预览服务地址,带上预览服务下载本文档的地址
     */
    public String getPreviewUrl(Long fileId, String originalFilename, String storeFilename) throws Exception {
        // The download path is relative to fileUrl, the address the viewer uses to reach this
        // application.
        return previewUrl("/document/download?fileId=" + fileId, originalFilename, storeFilename);
    }

    /**
     * Same as getPreviewUrl, but it downloads one exact version instead of the document's current
     * one.
     */
    public String getPreviewVersionUrl(Long versionId, String fileName, String storeFilename) throws Exception {
        return previewUrl("/document/download/version?versionId=" + versionId, fileName, storeFilename);
    }

    /**
     * Both addresses default to empty, so without configuration the link starts with "?url=".
     */
    private String previewUrl(String download, String fileName, String storeFilename) throws Exception {
        String charset = StandardCharsets.UTF_8.name();
        // the stored name is unique per version and keeps the extension the viewer converts by
        String source = fileUrl + download + "&fullfilename=" + URLEncoder.encode(storeFilename, charset);
        // When a user is logged in, the current token is appended under Sa-Token's configured
        // token name, so the viewer's download request carries this user's session.
        if (StpUtil.isLogin()) {
            source += "&" + SaManager.getConfig().getTokenName() + "=" + StpUtil.getTokenValue();
        }
        // The download address is encoded as a whole, so its own & parameters stay inside url:
        // fileId 5 and "a.docx" give source …/document/download?fileId=5&fullfilename=a.docx,
        // which is then encoded into url=.
        return viewerUrl + "?url=" + URLEncoder.encode(source, charset) + "&fileName=" + URLEncoder.encode(fileName, charset);
    }

    public void writeBackFileBizInfo(Long fileId, String bizCode, Long bizId) {
        // Both values are set unconditionally, so nulls clear the columns; an unknown fileId
        // updates no row.
        lambdaUpdate().set(DocFile::getBizCode, bizCode).set(DocFile::getBizId, bizId).eq(DocFile::getFileId, fileId).update();
    }

    /**
     * 业务数据的附件列表
     */
    public List<DocFileDTO> findDocFileList(Long bizId, String bizCode, String fileListSign) {
        // bizId is always compared, while bizCode and fileListSign filter only when they are not
        // empty; the oldest attachment comes first.
        return selectJoinList(DocFileDTO.class, dtoWrapper().eq(DocFile::getBizId, bizId)
                .eq(StrUtil.isNotEmpty(bizCode), DocFile::getBizCode, bizCode)
                .eq(StrUtil.isNotEmpty(fileListSign), DocFile::getFileListSign, fileListSign)
                .orderByAsc(DocFile::getCreateTime));
    }

    /**
     * 业务数据中某一标准文档的附件列表
     */
    public List<DocFileDTO> findDocFileListByStd(Long bizId, String stdFileCode, String fileListSign) {
        // Unlike findDocFileList, stdFileCode is always compared, even when it is empty.
        return selectJoinList(DocFileDTO.class, dtoWrapper().eq(DocFile::getBizId, bizId)
                .eq(DocFile::getStdFileCode, stdFileCode)
                .eq(StrUtil.isNotEmpty(fileListSign), DocFile::getFileListSign, fileListSign)
                .orderByAsc(DocFile::getCreateTime));
    }

    /**
     * @param fileIds 逗号分隔的文档ID
     */
    public List<DocFileDTO> getDocFileList(String fileIds) {
        // Parts are trimmed and blanks dropped, so " 1, ,2" gives [1, 2]; a non-numeric part
        // throws NumberFormatException.
        List<Long> ids = StrUtil.split(fileIds, ',', true, true).stream().map(Long::valueOf).collect(Collectors.toList());
        if (ids.isEmpty()) {
            return Collections.emptyList();
        }
        return selectJoinList(DocFileDTO.class, dtoWrapper().in(DocFile::getFileId, ids));
    }

    /**
     * Every document column plus the size and type of its current version, aliased onto the DTO's
     * fields; older versions never join because only versionId is matched.
     */
    private MPJLambdaWrapper<DocFile> dtoWrapper() {
        return new MPJLambdaWrapper<DocFile>()
                .selectAll(DocFile.class)
                .selectAs(DocFileVersion::getFileSize, DocFileDTO::getFileSize)
                .selectAs(DocFileVersion::getContentType, DocFileDTO::getContentType)
                .leftJoin(DocFileVersion.class, DocFileVersion::getVersionId, DocFile::getVersionId);
    }
}
