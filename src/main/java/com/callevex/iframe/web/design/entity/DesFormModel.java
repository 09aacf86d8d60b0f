/*
 * Maps one row of des_form_model, a form built on a main data model that can also point to an
 * export template and a workflow. The translation library resolves those two references to labels
 * through dictionary groups. custom and embed start at 0, so a new object is neither custom nor
 * built in until it is set. dataModel and modelName are not stored in the table.
 */
package com.callevex.iframe.web.design.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.design.interfaces.FormExecutionListener;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

import javax.validation.constraints.NotNull;

@Data
@TableName("des_form_model")
@ApiModel("表单模型管理")
@EqualsAndHashCode(callSuper = false)
public class DesFormModel extends BaseEntity implements TransPojo {

    /**
     * On insert, if formId is null, ASSIGN_ID has MyBatis-Plus generate a numeric id and write it
     * back into this field.
     */
    @ApiModelProperty("主键,新增自动生成")
    @TableId(type = IdType.ASSIGN_ID)
    private Long formId;

    @ApiModelProperty(value = "主表数据模型id", required = true)
    private Long modelId;

    /**
     * The translation library looks up templateId in the GROUP::DesExportTemplate dictionary and
     * adds the matching label to the serialized output, while the id itself stays unchanged.
     */
    @Trans(type = "dictionary", key = "GROUP::DesExportTemplate")
    @ApiModelProperty("导出模板id")
    private Long templateId;

    @TableField(exist = false)
    private String dataModel;

    @ApiModelProperty("表单编码")
    private String formCode;

    @ApiModelProperty("表单名称")
    private String formName;

    @ApiModelProperty("是否自定义表单")
    @NotNull(message = "是否自定义表单")
    private Integer custom = 0;

    @ApiModelProperty("自定义表单路径")
    private String customPath;

    @Trans(type = "dictionary", key = "GROUP::WfModel")
    @ApiModelProperty("关联流程编码")
    private String flowCode;

    @ApiModelProperty("表单配置信息JSON")
    private String configJson;

    @ApiModelProperty("是否内置模块,新增的均为非内置模块")
    private Integer embed = 0;

    @ApiModelProperty("模型分组字典值")
    private String modelGroup;

    @ApiModelProperty("描述信息")
    private String description;

    @ApiModelProperty(value = "模型名称", required = true)
    @TableField(exist = false)
    private String modelName;

    /**
     * Returns null here, so callers must treat a missing listener as normal unless a subclass
     * overrides this.
     */
    public FormExecutionListener getFormExecutionListener(){
        return null;
    }

}
