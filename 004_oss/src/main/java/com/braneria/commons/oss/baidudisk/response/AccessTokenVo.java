/*
 * Maps the token endpoint's JSON by field name, so the snake_case fields must match its keys;
 * expire_time is computed by AccessTokenService, not read.
 */
package com.braneria.commons.oss.baidudisk.response;

import lombok.Data;

/**
 * 授权服务返回的 AccessToken
 */
@Data
public class AccessTokenVo {

    private String access_token;
    private String refresh_token;
    /** 有效期（秒） */
    private Long expires_in;
    private String scope;
    /** 过期时间（毫秒时间戳），保存时计算 */
    private Long expire_time;
}
