package com.callevex.iframe.web.base.service;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.base.entity.BaseRole;
import com.callevex.iframe.web.base.mapper.BaseRoleMapper;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 角色 服务实现类
 * </p>
 */
@Service
public class BaseRoleService extends MPJBaseServiceImpl<BaseRoleMapper, BaseRole> {

}
