/*
 * In-memory user and data-scope lookups backed by fixed maps. An unknown id gives null, or, for
 * users, a LoginUser whose username is null.
 */
package com.braneria.example.service;

import com.braneria.commons.core.model.LoginUser;
import com.braneria.commons.core.service.RemoteDataScopeService;
import com.braneria.commons.core.service.RemoteUserService;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 使用方实现的用户与数据权限服务（内存数据）
 */
@Service
public class InMemoryRemoteServices implements RemoteUserService, RemoteDataScopeService {

    /**
     * Map.of rejects null keys even in get, so a null id throws NullPointerException in each
     * lookup.
     */
    private static final Map<Long, String> USERS = Map.of(1L, "admin", 2L, "alice");

    private static final Map<Long, String> ROLE_DEPTS = Map.of(1L, "100,101", 2L, "102");

    /**
     * Values are comma-separated dept ids: dept 100 maps to 100,101,102 and dept 101 only to
     * itself.
     */
    private static final Map<Long, String> DEPT_AND_CHILD = Map.of(100L, "100,101,102", 101L, "101");

    @Override
    public LoginUser getUserInfoByUserId(Long userId) {
        LoginUser user = new LoginUser();
        user.setUserId(userId);
        user.setUsername(USERS.get(userId));
        user.setLoginId("sys_user:" + userId);
        return user;
    }

    @Override
    public String getDeptsByRoleId(Long roleId) {
        return ROLE_DEPTS.get(roleId);
    }

    @Override
    public String getDeptAndChild(Long deptId) {
        return DEPT_AND_CHILD.get(deptId);
    }
}
