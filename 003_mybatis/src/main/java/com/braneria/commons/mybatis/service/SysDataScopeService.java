package com.braneria.commons.mybatis.service;

import com.braneria.commons.core.service.RemoteServiceHolder;

import org.springframework.stereotype.Service;

/**
 * 角色数据权限处理
 */
@Service("sdss")
public class SysDataScopeService {
    /**
     * 返回角色自定义的部门
     *
     * @param roleId 角色 id
     * @return 部门信息
     */
    public String getRoleCustom(Long roleId) {
        // The holder is read on each call rather than cached, so whichever service the inject
        // classes set is used.
        return RemoteServiceHolder.getDataScopeService().getDeptsByRoleId(roleId);
    }

    /**
     * 返回本部及以下数据权限
     *
     * @param deptId 部门id
     * @return 部门信息
     */
    public String getDeptAndChild(Long deptId) {
        // Same holder lookup as getRoleCustom.
        return RemoteServiceHolder.getDataScopeService().getDeptAndChild(deptId);
    }
}
