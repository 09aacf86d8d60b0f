/*
 * Holds a notification's title, content and dynamic target object; Lombok @Data generates the
 * accessors, and Swagger lists the fields in position order.
 */
package com.callevex.iframe.web.base.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel("通知参数")
public class BaseNotifyParam {
    @ApiModelProperty(value = "通知参数标题", position = 1)
    private String notifyTitle;
    @ApiModelProperty(value = "通知参数内容", position = 2)
    private String notifyContent;
    @ApiModelProperty(value = "通知参数动态通知对象", position = 3)
    private String notifyCustomObj;
}
