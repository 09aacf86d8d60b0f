/*
 * MyBatis-Plus entity for table base_news_browse, where each row records one view of a news item:
 * which news, who viewed it, when, and from which source. It extends BaseEntity, implements
 * TransPojo so the translation framework can process it, and is Serializable; Lombok @Data
 * generates its accessors, equals, hashCode and toString.
 */
package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 浏览记录
 */
@Data
@ApiModel("浏览记录")
@TableName("base_news_browse")
public class BaseNewsBrowse extends BaseEntity implements TransPojo, Serializable {

    /**
     * ASSIGN_ID makes MyBatis-Plus generate and fill this key on insert when it is null, so
     * callers need not set it.
     */
    @TableId(type = IdType.ASSIGN_ID)
    @ApiModelProperty(value = "浏览记录ID", position = 1)
    private Long browseId;

    /**
     * Plain Long reference to the viewed news; no join or foreign key is declared here.
     */
    @ApiModelProperty(value = "新闻ID", position = 2)
    private Long newsId;

    @ApiModelProperty(value = "浏览人", position = 3)
    private Long browseBy;

    @ApiModelProperty(value = "浏览时间", position = 4)
    private Date browseTime;

    @ApiModelProperty(value = "浏览来源", position = 5)
    private String browseFrom;
}
