package com.callevex.iframe.web.common.interfaces;

import java.util.Map;

/**
 * 页面模型服务
 */
public interface IDesPageModelService {

    /**
     * 查询已设置菜单的页面
     *
     * @return 菜单ID -> 页面ID
     */
    Map<Long, Long> listHasMenu();
}
