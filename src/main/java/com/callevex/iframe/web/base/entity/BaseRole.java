/*
 * Maps one base_role row to a MyBatis-Plus entity for a role owned by an organization. It adds
 * Bean Validation rules on orgId and roleName, a RoleType enum translated through the RoleType
 * dictionary, and Swagger metadata. Lombok generates void setters and an equals/hashCode that
 * ignores BaseEntity fields. toWfRole hands the role to workflow code.
 */
package com.callevex.iframe.web.base.entity;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.base.embed.dict.RoleType;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.common.pojo.workflow.WfRole;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 角色
 */

@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = false)
@ApiModel(value= "角色")
@TableName("base_role")
public class BaseRole extends BaseEntity implements TransPojo, Serializable {

    /**
     * Left null on new roles so that MyBatis-Plus assigns an ID on insert (ASSIGN_ID).
     */
    @ApiModelProperty("主键,新增自动生成")
    @TableId(type = IdType.ASSIGN_ID)
    private Long roleId;

    /**
     * 机构号
     */
    @ApiModelProperty(value= "组织机构ID", required = true)
    @NotNull(message = "组织机构ID不能为空")
    private Long orgId;

    /**
     * NotBlank rejects null, empty and whitespace-only names, but only when validation is run on
     * the object.
     */
    @ApiModelProperty(value= "角色名称", required = true)
    @NotBlank(message = "角色名称不能为空")
    private String roleName;

    @ApiModelProperty("角色类型")
    @Trans(type = "dictionary", key = "RoleType")
    private RoleType roleType;

    /**
     * New instances start enabled (1) unless a caller or a copy overwrites the value.
     */
    @ApiModelProperty("启用状态")
    private Integer enabled = 1;

    @ApiModelProperty("顺序号")
    private Integer ordNo;

    @ApiModelProperty("备注")
    private String rmk;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * Copies the properties whose names match into a new WfRole through BeanUtil.toBean.
     */
    public WfRole toWfRole() {
        return BeanUtil.toBean(this, WfRole.class);
    }
}
