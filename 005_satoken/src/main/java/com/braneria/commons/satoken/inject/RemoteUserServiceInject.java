/*
 * Hands the RemoteUserService bean, when Spring has one, to the static RemoteServiceHolder so
 * static helpers like LoginHelper can reach it.
 */
package com.braneria.commons.satoken.inject;

import com.braneria.commons.core.service.RemoteServiceHolder;
import com.braneria.commons.core.service.RemoteUserService;

import org.springframework.beans.factory.annotation.Autowired;

public class RemoteUserServiceInject {

    @Autowired(required = false)
    public void setUserService(RemoteUserService remoteUserService){
        RemoteServiceHolder.setUserService(remoteUserService);
    }
}
