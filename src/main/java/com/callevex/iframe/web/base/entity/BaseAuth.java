package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.base.embed.dict.AuthType;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * <p>
 * BaseAuth
 * </p>
 */
@Data
@ApiModel("BaseAuth权限")
@TableName("base_auth")
public class BaseAuth extends BaseEntity {

    /**
     * ID主键，雪花分布式ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    @ApiModelProperty(value = "主键ID", position = 1)
    private Long authId;

    /**
     * 菜单ID
     */
    @ApiModelProperty(value = "菜单ID", position = 2)
    private Long menuId;

    /**
     * 权限名称
     */
    @ApiModelProperty(value = "权限名称", position = 3)
    private String authName;

    /**
     * 权限类型，宏定义：AuthType
     */
    private AuthType authType;

    /**
     * 权限编码
     */
    @ApiModelProperty(value = "权限编码", position = 4)
    private String authCode;

    /**
     * 权限说明
     */
    @ApiModelProperty(value = "权限说明", position = 5)
    private String authRmk;

    /**
     * 排序
     */
    @ApiModelProperty(value = "排序", position = 6)
    private Integer ordNo;

    /**
     * 是否启用
     */
    @ApiModelProperty(value = "是否启用", position = 7)
    private Integer enabled = 0;


}
