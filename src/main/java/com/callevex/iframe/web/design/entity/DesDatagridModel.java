/*
 * Maps one row of the des_datagrid_model table through MyBatis-Plus, tying a data grid to a model
 * and a form by their ids and keeping the grid's layout as a JSON string. The two name fields are
 * not table columns and only carry labels for display. TransPojo lets the translation library
 * attach extra values to this object, and Serializable lets it be serialized.
 */
package com.callevex.iframe.web.design.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

@Data
@TableName("des_datagrid_model")
@ApiModel("数据表格模型")
@EqualsAndHashCode(callSuper = false)
public class DesDatagridModel extends BaseEntity implements TransPojo, Serializable {

    /**
     * No id type is given, so how a missing datagridId is filled on insert follows the
     * MyBatis-Plus global id setting.
     */
    @TableId
    @ApiModelProperty(value = "数据表格id", position = 1)
    private Long datagridId;

    @ApiModelProperty(value = "模型id", position = 2)
    private Long modelId;

    @ApiModelProperty(value = "表单id", position = 3)
    private Long formId;

    @ApiModelProperty(value = "数据表格编码", position = 4)
    private String datagridCode;

    @ApiModelProperty(value = "数据表格名称", position = 5)
    private String datagridName;

    @ApiModelProperty(value = "模型分组", position = 6)
    private String modelGroup;

    @ApiModelProperty(value = "json配置", position = 7)
    private String configJson;

    /**
     * With exist = false, MyBatis-Plus leaves this out of inserts, updates and generated selects,
     * so it stays null unless something sets it.
     */
    @TableField(exist = false)
    @ApiModelProperty(value = "表单名称", position = 8)
    private String formName;

    @TableField(exist = false)
    @ApiModelProperty(value = "模型名称", position = 9)
    private String modelName;

}
