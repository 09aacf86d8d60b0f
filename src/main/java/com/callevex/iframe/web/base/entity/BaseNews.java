/*
 * Maps a row of the base_news table through MyBatis-Plus and adds non-column fields for view data
 * such as authority entries and counts. The translation library fills display names for the fields
 * marked with Trans, reading them through TransPojo.
 */
package com.callevex.iframe.web.base.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 信息发布
 */
@ApiModel("信息发布")
@TableName("base_news")
@Data
public class BaseNews extends BaseEntity implements TransPojo , Serializable {

    /**
     * When this id is null on insert, MyBatis-Plus assigns one with its own generator, so the
     * database does not supply it.
     */
    @TableId(type = IdType.ASSIGN_ID)
    @ApiModelProperty(value = "新闻ID" , position = 1)
    private Long newsId;

    /**
     * The translation library resolves this id to the topicName of the matching BaseNewsTopic and
     * leaves the raw id unchanged.
     */
    @ApiModelProperty(value = "栏目ID" , position = 2)
    @Trans(type = "simple",target = BaseNewsTopic.class,fields = "topicName")
    private Long topicId;

    @ApiModelProperty(value = "标题" , position = 3)
    private String newsTitle;

    @ApiModelProperty(value = "发布人" , position = 4)
    @Trans(type = "dictionary", key = "GROUP::BaseUser")
    private Long publishBy;

    /**
     * Both serializers use the same pattern, but only Jackson fixes the zone to GMT+8; fastjson
     * formats in its default zone.
     */
    @ApiModelProperty(value = "发布时间" , position = 5)
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss" , timezone = "GMT+8")
    private Date publishTime;

    /**
     * Starts at 0 on a new object, so an insert writes 0 unless this is set.
     */
    @ApiModelProperty(value = "发布状态" , position = 6)
    private Integer publishStatus = 0;

    @ApiModelProperty(value = "是否置顶" , position = 7)
    private Integer topped;

    @ApiModelProperty(value = "置顶天数" , position = 8)
    private Integer topDays;

    @ApiModelProperty(value = "首页配图" , position = 9)
    private Integer pictureNews = 0;

    @ApiModelProperty(value = "首页图片" , position = 10)
    private Long pictureId;


    @ApiModelProperty(value = "类型" , position = 11)
    @Trans(type = "dictionary", key = "NewsType")
    private String newsType;

    @ApiModelProperty(value = "内容" , position = 12)
    private String newsContent;


    @ApiModelProperty(value = "附件ID" , position = 13)
    private Long fileId;

    @ApiModelProperty(value = "排序" , position = 14)
    private Integer ordNo;

    @ApiModelProperty(value = "备注" , position = 15)
    private String rmk;

    // 管理者范围
    @TableField(exist = false)
    private List<BaseNewsAuth> adminPurviews;

    /**
     * With exist = false, MyBatis-Plus neither reads nor writes this as a column, so code must set
     * it.
     */
    @TableField(exist = false)
    @Trans(type = "dictionary", key = "GROUP::BaseDept")
    private String deptId;

    @TableField(exist = false)
    private Long browseCount;

    @TableField(exist = false)
    private Integer viewBrowseRec = 0;

    @TableField(exist = false)
    private Integer showPublish = 0;
}
