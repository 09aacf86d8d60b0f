package com.callevex.iframe.web.common.interfaces;

/**
 * 内置参数枚举：常量名为参数编码
 */
public interface IEmbedParam {

    /**
     * @return 参数名称
     */
    String title();

    /**
     * @return 参数类型
     */
    String type();

    /**
     * @return 默认值
     */
    String defValue();

    /**
     * @return 是否允许匿名访问
     */
    boolean anonAccess();

    /**
     * @return 可选项
     */
    String options();

    /**
     * @return 参数说明
     */
    String description();
}
