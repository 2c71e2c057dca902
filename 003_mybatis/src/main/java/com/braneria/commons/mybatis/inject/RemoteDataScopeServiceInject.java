/*
 * Hands a container-supplied RemoteDataScopeService to the static RemoteServiceHolder for callers
 * outside injection.
 */
package com.braneria.commons.mybatis.inject;

import com.braneria.commons.core.service.RemoteDataScopeService;
import com.braneria.commons.core.service.RemoteServiceHolder;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 通过set注入,将数据权限service注入到服务中
 */
public class RemoteDataScopeServiceInject {
    /**
     * With required=false, a missing bean skips this setter instead of failing startup.
     */
    @Autowired(required = false)
    public void setDataScopeService(RemoteDataScopeService remoteDictService) {
        RemoteServiceHolder.setDataScopeService(remoteDictService);
    }
}
