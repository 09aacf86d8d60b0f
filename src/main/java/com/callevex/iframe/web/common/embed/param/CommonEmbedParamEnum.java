/*
 * Holds the built-in parameters of the "通用参数" group, which EmbedParam places every constant in.
 * Each constant supplies its title, type, default value, anonymous-access flag, options and
 * description through the IEmbedParam getters.
 */
package com.callevex.iframe.web.common.embed.param;

import com.callevex.iframe.web.common.anno.EmbedParam;
import com.callevex.iframe.web.common.interfaces.IEmbedParam;

/**
 * 通用内置参数：常量名为参数编码
 */
@EmbedParam(group = "通用参数")
public enum CommonEmbedParamEnum implements IEmbedParam {
    /**
     * 新建用户及重置密码时使用的默认密码
     */
    APP_DEFAULT_PASSWORD("默认密码", "STRING", "123456", false, "", "新建用户及重置密码时使用的默认密码");

    private final String title;
    private final String type;
    private final String defValue;
    /**
     * False for the default password parameter.
     */
    private final boolean anonAccess;
    /**
     * Empty for this STRING parameter.
     */
    private final String options;
    private final String description;

    /**
     * The arguments follow the field order, so any new constant must pass all six values in this
     * order.
     */
    CommonEmbedParamEnum(String title, String type, String defValue, boolean anonAccess, String options,
                         String description) {
        this.title = title;
        this.type = type;
        this.defValue = defValue;
        this.anonAccess = anonAccess;
        this.options = options;
        this.description = description;
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public String type() {
        return type;
    }

    @Override
    public String defValue() {
        return defValue;
    }

    @Override
    public boolean anonAccess() {
        return anonAccess;
    }

    @Override
    public String options() {
        return options;
    }

    @Override
    public String description() {
        return description;
    }
}
