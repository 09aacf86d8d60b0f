/*
 * MyBatis-Plus entity for table base_news_topic, describing one news column with its name, display
 * switches, enabled state, sort order and remark. viewBrowseRec, showPublish, embed and enabled
 * are Integer flags initialised to 0, so a newly constructed topic starts with every switch at 0
 * rather than null. adminPurviews carries the topic's permission rows alongside it.
 */
package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.util.List;

/**
 * 栏目维护
 */
@Data
@ApiModel("栏目维护")
@TableName("base_news_topic")
public class BaseNewsTopic extends BaseEntity implements TransPojo {

    /**
     * ASSIGN_ID lets MyBatis-Plus generate this key on insert when it is left null.
     */
    @TableId(type = IdType.ASSIGN_ID)
    @ApiModelProperty(value = "栏目ID", position = 1)
    private Long topicId;

    @ApiModelProperty(value = "栏目名称", position = 2)
    private String topicName;

    @ApiModelProperty(value = "查看浏览记录", position = 3)
    private Integer viewBrowseRec = 0;

    @ApiModelProperty(value = "显示发布人", position = 4)
    private Integer showPublish = 0;

    @ApiModelProperty(value = "是否内置", position = 5)
    private Integer embed = 0;

    @ApiModelProperty(value = "是否启用", position = 6)
    private Integer enabled = 0;

    /**
     * Unlike the flags, ordNo has no initial value and stays null unless set.
     */
    @ApiModelProperty(value = "排序", position = 7)
    private Integer ordNo;

    @ApiModelProperty(value = "备注", position = 8)
    private String rmk;

    /**
     * exist = false keeps this list out of every MyBatis-Plus select, insert and update, so it is
     * null after a query until code fills it with BaseNewsTopicAuth rows.
     */
    @TableField(exist = false)
    private List<BaseNewsTopicAuth> adminPurviews;
}
