/*
 * Manages standard document records: saving them with a generated code when none is given, paging
 * them by directory and text search, and resolving comma-separated codes into records. pageQuery
 * uses DocDirectoryService to expand one directory into a list of directory ids.
 * getStdDetailByCode attaches file lists from DocFileService, while getStdInfoWithoutBizId returns
 * the bare records.
 */
package com.callevex.iframe.web.doc.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseDictItem;
import com.callevex.iframe.web.base.service.BaseDictItemService;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.utils.id.ShortId;
import com.callevex.iframe.web.doc.entity.DocDirectory;
import com.callevex.iframe.web.doc.entity.DocStdDocument;
import com.callevex.iframe.web.doc.mapper.DocStdDocumentMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DocStdDocumentService extends MPJBaseServiceImpl<DocStdDocumentMapper, DocStdDocument> {
    @Autowired
    private BaseDictItemService baseDictItemService;
    @Autowired
    private DocDirectoryService docDirectoryService;
    @Autowired
    private DocFileService docFileService;
    public DocStdDocument saveDocStdFile(DocStdDocument entity) {
        Assert.notNull(entity, "标准文档不能为空");
        // An entity that already carries a code keeps it; only a null or empty code gets a new
        // STD-prefixed id before saveOrUpdate decides between insert and update.
        if(StrUtil.isEmpty(entity.getStdFileCode())){
            entity.setStdFileCode(ShortId.getId("STD"));
        }
        saveOrUpdate(entity);
        return entity;
    }

    public Object listFileType(String dictCode) {
        List<BaseDictItem> items = baseDictItemService.listItemsByDictCode(dictCode);
        return items;
    }

    public PageRequest<DocStdDocument> pageQuery(PageRequest<DocStdDocument> pageRequest, Long dirId, String search) {
        // Stays null when no directory is given or the lookup returns nothing, which switches off
        // the IN filter below.
        List<Long> dirIds = null;
        if(null != dirId){
            List<DocDirectory> list = docDirectoryService.getDirectoryAndChildren(dirId);
            if(CollUtil.isNotEmpty(list)){
                dirIds = list.stream().map(DocDirectory::getDirId).collect(Collectors.toList());
            }
        }
        // Rows without a directory are always excluded, and results are sorted by order number.
        MPJLambdaWrapper<DocStdDocument> wrapper = new MPJLambdaWrapper<DocStdDocument>()
            .selectAll(DocStdDocument.class)
            .select(DocStdDocument::getRmk, DocStdDocument::getStdFileType, DocStdDocument::getStdFileName, DocStdDocument::getOrdNo)
            .leftJoin(DocDirectory.class, DocDirectory::getDirId, DocStdDocument::getDirId)
                .isNotNull(DocStdDocument::getDirId)
                .in(CollUtil.isNotEmpty(dirIds), DocStdDocument::getDirId, dirIds)
                .and(StrUtil.isNotEmpty(search), w -> w.like(DocStdDocument::getStdFileName, search)
                    .or()
                    .like(DocStdDocument::getStdFileType, search))
            .orderByAsc(DocStdDocument::getOrdNo);
        // The conditions chain as dirId not null, dirId in list, and (name like OR type like), so
        // the directory filters apply to both text matches.
        PageRequest<DocStdDocument> page = baseMapper.selectJoinPage(pageRequest, DocStdDocument.class, wrapper);
        return page;
    }

    /**
     * Splits the codes on commas and looks each one up in input order; empty pieces, as in "A,,B",
     * and codes with no record are skipped, so the result can be shorter than the input.
     */
    public List<DocStdDocument> getStdDetailByCode(Long bizId, String stdFileCodes, String fileListSign) {
        List<String> stdFileCodeList = new ArrayList<>();
        if(StrUtil.isNotEmpty(stdFileCodes)){
            stdFileCodeList = Arrays.stream(stdFileCodes.split(",")).collect(Collectors.toList());
        }

        List<DocStdDocument> result = new ArrayList<>();
        stdFileCodeList.forEach(stdCode -> {
            if(StrUtil.isEmpty(stdCode)){
                return;
            }
            DocStdDocument docStdDocument = baseMapper.selectOne(new QueryWrapper<DocStdDocument>().lambda().eq(DocStdDocument::getStdFileCode, stdCode));
            if(null == docStdDocument){
                return;
            }
            // The file list is looked up with the business id, code and sign, so the same code can
            // carry different files per call.
            docStdDocument.setFileList(docFileService.findDocFileListByStd(bizId, stdCode,fileListSign));
            result.add(docStdDocument);
        });

        return result;
    }

    /**
     * Unlike getStdDetailByCode, no file list is attached here.
     */
    public List<DocStdDocument> getStdInfoWithoutBizId(String stdFileCodes) {
        List<String> stdFileCodeList = new ArrayList<>();
        if(StrUtil.isNotEmpty(stdFileCodes)){
            stdFileCodeList = Arrays.stream(stdFileCodes.split(",")).collect(Collectors.toList());
        }

        List<DocStdDocument> result = new ArrayList<>();
        stdFileCodeList.forEach(stdCode -> {
            if(StrUtil.isEmpty(stdCode)){
                return;
            }
            DocStdDocument docStdDocument = baseMapper.selectOne(new QueryWrapper<DocStdDocument>().lambda().eq(DocStdDocument::getStdFileCode, stdCode));
            // A code with no matching record adds null to the result rather than being skipped.
            result.add(docStdDocument);
        });

        return result;
    }
}
