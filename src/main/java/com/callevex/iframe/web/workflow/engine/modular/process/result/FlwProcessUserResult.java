/*
 * Holds one user's id, organization id, name, account and sort code as a bean for API output, with
 * one getter and one setter per field and no logic between them.
 */
package com.callevex.iframe.web.workflow.engine.modular.process.result;

import io.swagger.annotations.ApiModelProperty;

/**
 * 用户
 *
 **/
public class FlwProcessUserResult {

	@ApiModelProperty(value = "id", position = 1)
	private String id;

	@ApiModelProperty(value = "组织id", position = 2)
	private String orgId;

	@ApiModelProperty(value = "名称", position = 3)
	private String name;

	@ApiModelProperty(value = "账号", position = 4)
	private String account;

	/**
	 * Boxed Integer, so it stays null until set rather than reading as zero the way a primitive
	 * int would.
	 */
	@ApiModelProperty(value = "排序码", position = 5)
	private Integer sortCode;

	public String getId() {
		return id;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getName() {
		return name;
	}

	public String getAccount() {
		return account;
	}

	public Integer getSortCode() {
		return sortCode;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setOrgId(final String orgId) {
		this.orgId = orgId;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setAccount(final String account) {
		this.account = account;
	}

	public void setSortCode(final Integer sortCode) {
		this.sortCode = sortCode;
	}
}
