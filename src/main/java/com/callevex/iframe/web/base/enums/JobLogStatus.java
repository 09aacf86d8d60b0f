/*
 * Lists the three states a task log entry can be in: success, error and executing. Each constant
 * carries the Chinese label that text() returns, and the enum is exposed as an embedded
 * dictionary.
 */
package com.callevex.iframe.web.base.enums;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;

@EmbedDict("任务日志状态")
@AllArgsConstructor
@ApiModel(value = "任务日志状态")
public enum JobLogStatus implements IEmbedDic {
    @ApiModelProperty(value = "成功")
    SUCCESS("成功"),
    @ApiModelProperty(value = "出错")
    ERROR("出错"),
    @ApiModelProperty(value = "执行中")
    EXECUTING("执行中"),
    ;
    private final String text;

    public String text() {
        return text;
    }
}
