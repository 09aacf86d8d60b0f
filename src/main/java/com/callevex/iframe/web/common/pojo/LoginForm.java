package com.callevex.iframe.web.common.pojo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 登录表单
 */
@Data
@ApiModel("登录表单")
public class LoginForm {

    /**
     * 登录名
     */
    @ApiModelProperty(value = "登录名", required = true)
    @NotBlank(message = "登录名不能为空")
    private String loginName;

    /**
     * 登录密码
     */
    @ApiModelProperty(value = "登录密码", required = true)
    @NotBlank(message = "登录密码不能为空")
    private String loginPassword;

    /**
     * 是否移动端登录，1是 0否，默认为0
     */
    @ApiModelProperty(value = "是否移动端登录,1是 0否")
    private Integer isMobile = 0;
}
