/*
 * MyBatis-Plus entity for base_user rows. Its deleted field is marked @TableLogic, so MyBatis-Plus
 * turns deletes into flag updates and filters flagged rows out of queries. The password digest is
 * @JsonIgnore, so it is neither read from nor written to JSON. The remaining non-column fields
 * carry joined names and related lists. The methods check a plain password against the stored
 * digest and convert the user into the login and workflow user objects.
 */
package com.callevex.iframe.web.base.entity;

import cn.dev33.satoken.secure.SaSecureUtil;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.callevex.iframe.web.common.embed.dict.UserStatus;
import com.callevex.iframe.web.common.embed.dict.UserType;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.pojo.workflow.WfUser;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * <p>
 * 用户
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("用户")
@TableName("base_user")
public class BaseUser extends BaseEntity implements Serializable {

    /**
     * 主键,新增自动生成
     */
    @ApiModelProperty(value = "主键,新增自动生成")
    @TableId(type = IdType.ASSIGN_ID)
    private Long userId;

    /**
     * 登录名
     */
    @ApiModelProperty(value = "登录名", required = true)
    private String userName;

    /**
     * 登录密码,SHA1摘要,不随接口输入输出
     */
    @ApiModelProperty(hidden = true)
    @JsonIgnore
    private String userPassword;

    /**
     * 密码修改时间
     */
    @ApiModelProperty(value = "密码修改时间")
    private Date passwordModifyTime;

    /**
     * 员工姓名
     */
    @ApiModelProperty(value = "员工姓名", required = true)
    private String empName;

    /**
     * 员工编号
     */
    @ApiModelProperty(value = "员工编号")
    private String empCode;

    /**
     * 昵称
     */
    @ApiModelProperty(value = "昵称")
    private String nickName;

    /**
     * 手机号
     */
    @ApiModelProperty(value = "手机号")
    private String phone;

    /**
     * 邮箱
     */
    @ApiModelProperty(value = "邮箱")
    private String email;

    /**
     * 性别
     */
    @ApiModelProperty(value = "性别")
    private String gender;

    /**
     * 出生日期
     */
    @ApiModelProperty(value = "出生日期")
    @JsonFormat(pattern = "yyyy-MM-dd")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date birthday;

    /**
     * 组织机构ID
     */
    @ApiModelProperty(value = "组织机构ID")
    private Long orgId;

    /**
     * 部门ID
     */
    @ApiModelProperty(value = "部门ID")
    private Long deptId;

    /**
     * 直接上级的用户ID
     */
    @ApiModelProperty(value = "直接上级")
    private Long directManager;

    /**
     * 用户状态,宏定义：UserStatus
     */
    @ApiModelProperty(value = "用户状态")
    private UserStatus userStatus;

    /**
     * 用户类型,宏定义：UserType
     */
    @ApiModelProperty(value = "用户类型")
    private UserType userType;

    /**
     * 启用状态,1:启用 0:停用
     */
    @ApiModelProperty(value = "启用状态")
    private Integer enabled = 1;

    /**
     * 生效时间,用户类型为其他时登录须在有效期内
     */
    @ApiModelProperty(value = "生效时间")
    private Date validTime;

    /**
     * 失效时间
     */
    @ApiModelProperty(value = "失效时间")
    private Date invalidTime;

    /**
     * 顺序号
     */
    @ApiModelProperty(value = "顺序号")
    private Integer ordNo;

    /**
     * 逻辑删除,0:正常 1:已删除
     */
    @ApiModelProperty(hidden = true)
    @TableLogic
    private Integer deleted;

    /**
     * 组织机构名称,关联查询填充
     */
    @ApiModelProperty(value = "组织机构名称")
    @TableField(exist = false)
    private String orgName;

    /**
     * 部门名称,关联查询填充
     */
    @ApiModelProperty(value = "部门名称")
    @TableField(exist = false)
    private String deptName;

    /**
     * 岗位名称,多个以逗号分隔,聚合查询填充
     */
    @ApiModelProperty(value = "岗位名称")
    @TableField(exist = false)
    private String positionNames;

    /**
     * 新增用户时的默认密码明文,仅用于返回
     */
    @ApiModelProperty(value = "默认密码")
    @TableField(exist = false)
    private String defPassword;

    /**
     * 用户岗位
     */
    @ApiModelProperty(value = "用户岗位")
    @TableField(exist = false)
    private List<BaseUserPosition> baseUserPositions;

    /**
     * 用户下属
     */
    @ApiModelProperty(value = "用户下属")
    @TableField(exist = false)
    private List<BaseUserSubordinate> baseUserSubordinates;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * 校验密码,与 BaseUserService.encodePassword 使用相同的 SHA1 摘要
     *
     * @param password 密码明文
     * @return 是否一致
     */
    public boolean matchPassword(String password) {
        // A null input or no stored digest gives false. An entity built from request JSON always
        // has a null userPassword because of @JsonIgnore, so it never matches.
        if (password == null || userPassword == null) {
            return false;
        }
        // The SHA1 digest of the plain text is compared to the stored string with case-sensitive
        // equals. Stored digests must therefore have the same text form that SaSecureUtil.sha1
        // produces.
        return userPassword.equals(SaSecureUtil.sha1(password));
    }

    /**
     * 转为登录用户
     */
    public LoginUser toLoginUser() {
        // Only the id, login name, names, phone, organization and department are copied. Status,
        // type, validity times and positions do not reach the login user.
        LoginUser loginUser = new LoginUser();
        loginUser.setUserId(userId);
        loginUser.setUserName(userName);
        loginUser.setEmpName(empName);
        loginUser.setNickName(nickName);
        // The phone field is stored as the login user's mobile.
        loginUser.setMobile(phone);
        loginUser.setOrgId(orgId);
        loginUser.setDeptId(deptId);
        return loginUser;
    }

    /**
     * 转为流程用户,ID转为字符串
     */
    public WfUser toWfUser() {
        // Long ids become strings with null kept as null; for example userId 1001 becomes "1001".
        return WfUser.builder()
                .userId(userId == null ? null : userId.toString())
                .userName(userName)
                .empName(empName)
                .orgId(orgId == null ? null : orgId.toString())
                .deptId(deptId == null ? null : deptId.toString())
                .build();
    }
}
