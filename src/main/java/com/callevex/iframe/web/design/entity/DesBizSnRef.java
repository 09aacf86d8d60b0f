/*
 * Maps des_biz_sn_ref, which keeps counter state for a template: the template id, a prefix value,
 * the time period the count belongs to, the current sequence number and a text field with reset
 * information for the current period.
 */
package com.callevex.iframe.web.design.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

/**
 * <p>
 * des_biz_sn_ref--业务流水号参照表
 * </p>
 *
 */
@Getter
@Setter
@ApiModel(value = "业务流水号参照表")
@TableName("des_biz_sn_ref")
public class DesBizSnRef extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 7503242505361096559L;

    @ApiModelProperty(value = "id")
    @TableId(type = IdType.ASSIGN_ID)
    private Long bizSnRefId;

    @ApiModelProperty(value = "业务流水号模板ID")
    private Long bizSnId;

    private String snPrefixValue;

    @ApiModelProperty(value = "流水时间周期")
    private String snTime;

    /**
     * Current sequence value within the period held in snTime.
     */
    @ApiModelProperty(value = "当前流水数字")
    private Integer curSn;

    @ApiModelProperty(value = "当前周期流水号重置信息留存")
    private String resetInfo;


}
