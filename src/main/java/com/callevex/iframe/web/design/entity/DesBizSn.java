/*
 * Maps the des_biz_sn table through MyBatis-Plus as a serial-number template. It holds a code and
 * a name, plus the rule, prefix, time format and digit count that describe how numbers are formed.
 * Both enum fields carry dictionary translation keys, and the class implements TransPojo so the
 * translation library can attach their labels.
 */
package com.callevex.iframe.web.design.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.design.enums.SNRule;
import com.callevex.iframe.web.design.enums.SNTimeFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

/**
 * <p>
 * des_biz_sn--业务流水号模板表
 * </p>
 */
@Getter
@Setter
@ApiModel(value = "业务流水号模板表")
@TableName("des_biz_sn")
public class DesBizSn extends BaseEntity implements TransPojo, Serializable {

    private static final long serialVersionUID = -1849350649154997998L;

    /**
     * When left null on insert, MyBatis-Plus fills this with a generated id.
     */
    @TableId(type = IdType.ASSIGN_ID)
    @ApiModelProperty(value = "id")
    private Long bizSnId;

    @ApiModelProperty(value = "模板编码")
    private String templateCode;

    @ApiModelProperty(value = "模板名称")
    private String templateName;

    @ApiModelProperty(value = "流水号规则")
    @Trans(type = "dictionary", key = "SNRule")
    private SNRule snRule;

    @ApiModelProperty(value = "流水号前缀")
    private String snPrefix;

    @ApiModelProperty(value = "流水号时间格式")
    @Trans(type = "dictionary", key = "SNTimeFormat")
    private SNTimeFormat snTimeFormat;

    /**
     * Number of digits in the sequence part.
     */
    @ApiModelProperty(value = "流水位数")
    private Integer snDigit;

}
