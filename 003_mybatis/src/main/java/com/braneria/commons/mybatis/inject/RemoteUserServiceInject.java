/*
 * Publishes a container-supplied RemoteUserService through the static RemoteServiceHolder, like
 * the data-scope injector.
 */
package com.braneria.commons.mybatis.inject;

import com.braneria.commons.core.service.RemoteServiceHolder;
import com.braneria.commons.core.service.RemoteUserService;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 通过set注入,将用户service注入到服务中
 */
public class RemoteUserServiceInject {
    /**
     * Skipped without failure when no RemoteUserService bean is present.
     */
    @Autowired(required = false)
    public void setUserService(RemoteUserService remoteUserService) {
        RemoteServiceHolder.setUserService(remoteUserService);
    }
}
