/*
 * Describes one entry in a user's draft list, documented for the API through Swagger annotations,
 * and also inherits the members of MyBatis-Plus OrderItem.
 */
package com.callevex.iframe.web.workflow.engine.modular.process.result;

import com.baomidou.mybatisplus.core.metadata.OrderItem;

import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

/**
 * <pre>
 * 描述：我的草稿结果
 * </pre>
 */
@Getter
@Setter
public class FlwProcessMyDraftResult extends OrderItem {
    /**
     * 草稿id
     */
    @ApiModelProperty(value = "草稿id", position = 1)
    private String id;
    /**
     * 模型
     */
    @ApiModelProperty(value = "模型id", position = 2)
    private String modelId;

    /**
     * Filled-in form data, kept as a raw JSON string.
     */
    @ApiModelProperty(value = "填写的数据", position = 3)
    private String dataJson;

    @ApiModelProperty(value = "流程名称", position = 4)
    private String title;

    /**
     * Creation time is kept as a string, not as a date type.
     */
    @ApiModelProperty(value = "创建时间", position = 5)
    private String createTime;

}
