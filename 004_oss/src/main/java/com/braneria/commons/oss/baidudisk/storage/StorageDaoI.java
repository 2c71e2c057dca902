/*
 * Declares how an AccessTokenVo is saved and read back; subclasses choose the storage, such as
 * RedisStorageDao keeping it in a cache.
 */
package com.braneria.commons.oss.baidudisk.storage;

import com.braneria.commons.oss.baidudisk.response.AccessTokenVo;

public abstract class StorageDaoI {

    /**
     * 保存AccessToken
     *
     * @param accessToken accessToken
     */
    public abstract void saveAccessToken(AccessTokenVo accessToken);

    /**
     * 获取AccessToken
     *
     * @return
     */
    public abstract AccessTokenVo getAccessToken();

}
