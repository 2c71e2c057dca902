package com.braneria.commons.core.service;

/**
 * 数据权限服务，由使用方实现
 */
public interface RemoteDataScopeService {

    /**
     * 角色自定义的部门
     */
    String getDeptsByRoleId(Long roleId);

    /**
     * 本部及以下部门
     */
    String getDeptAndChild(Long deptId);
}
