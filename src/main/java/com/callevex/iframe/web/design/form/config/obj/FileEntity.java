/*
 * Names one form attachment field by its key in the form data.
 */
package com.callevex.iframe.web.design.form.config.obj;

import lombok.Getter;
import lombok.Setter;

/**
 * 表单的附件域，名称为表单数据中该域的键
 */
@Getter
@Setter
public class FileEntity {

    private String name;
}
