/*
 * Keeps one AccessTokenVo in the Redis cache through RedisUtils under the fixed
 * OssConstant.BAIDU_DISK_ACCESSTOKEN key. It writes the token as JSON with fastjson on save and
 * parses it back on read.
 */
package com.braneria.commons.oss.baidudisk.storage.impl;

import com.alibaba.fastjson.JSON;
import com.braneria.commons.oss.baidudisk.response.AccessTokenVo;
import com.braneria.commons.oss.baidudisk.storage.StorageDaoI;
import com.braneria.commons.oss.constant.OssConstant;
import com.braneria.commons.redis.utils.RedisUtils;

import org.springframework.stereotype.Component;

@Component
public class RedisStorageDao extends StorageDaoI {

    @Override
    public void saveAccessToken(AccessTokenVo accessToken) {
        // Stored as a JSON string, which getAccessToken parses back.
        String val = JSON.toJSONString(accessToken);
        // The key holds no config id, so every save replaces the single stored token for all
        // configurations.
        RedisUtils.setCacheObject(OssConstant.BAIDU_DISK_ACCESSTOKEN, val);
    }

    /**
     * 获取AccessToken
     *
     * @return
     */
    @Override
    public AccessTokenVo getAccessToken() {
        // The value is the JSON written by saveAccessToken.
        String accessToken = RedisUtils.getCacheObject(OssConstant.BAIDU_DISK_ACCESSTOKEN);
        return JSON.parseObject(accessToken, AccessTokenVo.class);
    }

}
