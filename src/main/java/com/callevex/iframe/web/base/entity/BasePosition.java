/*
 * Maps one row of base_position to a MyBatis-Plus entity for a position within an organization. It
 * carries Swagger metadata for the API and implements TransPojo, so easy-trans can translate orgId
 * through the GROUP::BaseOrg dictionary. Lombok generates the accessors and an equals/hashCode
 * that ignores BaseEntity fields. toWfPosition converts the entity into the workflow type.
 */
package com.callevex.iframe.web.base.entity;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.common.pojo.workflow.WfPosition;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * 岗位
 */

@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel(value= "岗位管理")
@TableName("base_position")
public class BasePosition extends BaseEntity implements TransPojo, Serializable {

    /**
     * 主键
     */
    @TableId(type = IdType.ASSIGN_ID)
    @ApiModelProperty(value= "岗位id",position = 1)
    private Long positionId;

    /**
     * 机构号
     */
    @ApiModelProperty(value= "机构id",position = 2)
    @Trans(type = "dictionary", key = "GROUP::BaseOrg")
    private Long orgId;

    /**
     * 岗位编码
     */
    @ApiModelProperty(value= "岗位编码",position = 3)
    private String positionCode;

    /**
     * 岗位名称
     */
    @ApiModelProperty(value= "岗位名称",position = 4)
    private String positionName;

    /**
     * 岗位编制
     */
    @ApiModelProperty(value= "岗位编制",position = 5)
    private Integer positionNum;

    /**
     * 有毒有害工种
     */
    @ApiModelProperty(value= "有毒有害工种",position = 6)
    private Integer toxicHarmful;

    /**
     * 是否启用
     */
    @ApiModelProperty(value= "是否启用",position = 7)
    private Integer enabled;

    /**
     * 排序
     */
    @ApiModelProperty(value= "排序",position = 8)
    private Integer ordNo;

    /**
     * 备注
     */
    @ApiModelProperty(value= "备注",position = 9)
    private String rmk;


    /**
     * Builds a new WfPosition with Hutool's BeanUtil.toBean, which copies each property whose name
     * matches a WfPosition property. Unmatched properties keep the target's defaults, and this
     * entity is left unchanged.
     */
    public WfPosition toWfPosition() {
        return BeanUtil.toBean(this, WfPosition.class);
    }



}
