/*
 * Holds the two states a task can be in, run and pause. Each constant carries the display label
 * that text() returns, and the enum is registered as an embedded dictionary.
 */
package com.callevex.iframe.web.base.enums;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;

@EmbedDict("任务状态")
@AllArgsConstructor
@ApiModel(value = "任务状态")
public enum JobStatus implements IEmbedDic {
    @ApiModelProperty(value = "运行")
    RUN("运行"),
    @ApiModelProperty(value = "暂停")
    PAUSE("暂停"),
    ;
    private final String text;

    public String text() {
        return text;
    }
}
