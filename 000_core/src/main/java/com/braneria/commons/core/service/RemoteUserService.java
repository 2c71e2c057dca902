/*
 * Looks up a logged-in user by id; the using application supplies the implementation.
 */
package com.braneria.commons.core.service;

import com.braneria.commons.core.model.LoginUser;

/**
 * 用户服务，由使用方实现
 */
public interface RemoteUserService {

    LoginUser getUserInfoByUserId(Long userId);
}
