/*
 * MyBatis-Plus entity for table base_news_topic_auth, where each row links one topic to one
 * administrator entry of a given type. Unlike the other two entities it does not extend
 * BaseEntity. It implements TransPojo so the translation framework can turn topicAdminType into a
 * label from the PurviewType dictionary.
 */
package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 栏目权限
 */
@Data
@ApiModel("栏目权限")
@TableName("base_news_topic_auth")
public class BaseNewsTopicAuth implements TransPojo {

    @TableId(type = IdType.ASSIGN_ID)
    @ApiModelProperty(value = "栏目权限ID", position = 1)
    private Long topicAuthId;

    /**
     * Holds a BaseNewsTopic.topicId, linking this permission row to its topic.
     */
    @ApiModelProperty(value = "栏目ID", position = 2)
    private Long topicId;

    @ApiModelProperty(value = "管理员ID", position = 3)
    private Long topicAdminId;

    @ApiModelProperty(value = "管理员类型", position = 4)
    @Trans(type = "dictionary", key = "PurviewType")
    private Object topicAdminType;

    /**
     * Not a column, so MyBatis-Plus never reads or writes it and it stays null unless code sets
     * it.
     */
    @TableField(exist = false)
    private String name;
}
