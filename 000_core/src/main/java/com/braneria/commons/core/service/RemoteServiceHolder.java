/*
 * Static slots where the using application stores its user and data-scope service implementations,
 * so that code outside the container can fetch them. Each getter returns null until the matching
 * setter has run. A later call to a setter replaces the earlier value.
 */
package com.braneria.commons.core.service;

/**
 * 持有使用方注入的远程服务
 */
public class RemoteServiceHolder {

    private static RemoteUserService userService;

    private static RemoteDataScopeService dataScopeService;

    public static RemoteUserService getUserService() {
        return userService;
    }

    public static void setUserService(RemoteUserService userService) {
        RemoteServiceHolder.userService = userService;
    }

    public static RemoteDataScopeService getDataScopeService() {
        return dataScopeService;
    }

    public static void setDataScopeService(RemoteDataScopeService dataScopeService) {
        RemoteServiceHolder.dataScopeService = dataScopeService;
    }

    private RemoteServiceHolder() {
    }
}
