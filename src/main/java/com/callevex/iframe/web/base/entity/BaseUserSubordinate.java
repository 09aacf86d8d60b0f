/*
 * Maps one row of base_user_subordinate through MyBatis-Plus, linking a user to one subordinate
 * within an organization. The primary key is filled by MyBatis-Plus (ASSIGN_ID) on insert when it
 * is left null. Lombok generates the accessors, and the Swagger annotations order the fields in
 * the API model.
 */
package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.vo.TransPojo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 * 用户下属表
 * </p>
 *
 */
@Data
@ApiModel(value = "用户下属表")
@TableName("base_user_subordinate")
public class BaseUserSubordinate implements TransPojo, Serializable {

    /**
     * Marked exist = false so MyBatis-Plus does not treat the serialization constant as a table
     * column.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * 用户岗位id
     */
    @TableId(type = IdType.ASSIGN_ID)
    @ApiModelProperty(value = "用户岗位id", position = 1)
    private Long userSubordinateId;

    /**
     * 机构ID
     */
    @ApiModelProperty(value = "机构ID", position = 2)
    private Long orgId;

    /**
     * 用户ID
     */
    @ApiModelProperty(value = "用户ID", position = 3)
    private Long userId;

    /**
     * 下属ID
     */
    @ApiModelProperty(value = "下属ID", position = 4)
    private Long subordinateId;

}
