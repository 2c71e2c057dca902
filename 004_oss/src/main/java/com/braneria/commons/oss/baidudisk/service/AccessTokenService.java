/*
 * Exchanges an authorization code for an OAuth token and later renews it with the refresh token,
 * both through requestToken. requestToken adds the app credentials, calls the token URL, turns the
 * relative lifetime into an absolute expiry and hands the result to storageDao. getAccessToken
 * reads the stored token on every call and renews it only once its expiry has passed.
 * generateAccessToken must run first, since getAccessToken throws when nothing is stored.
 */
package com.braneria.commons.oss.baidudisk.service;

import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;

import com.alibaba.fastjson.JSONObject;
import com.braneria.commons.core.exception.ServiceException;
import com.braneria.commons.oss.baidudisk.config.BaiduConfig;
import com.braneria.commons.oss.baidudisk.exception.AccessTokenException;
import com.braneria.commons.oss.baidudisk.http.RequestUtil;
import com.braneria.commons.oss.baidudisk.response.AccessTokenVo;
import com.braneria.commons.oss.baidudisk.storage.StorageDaoI;

/**
 * 授权码换取 AccessToken，过期后用 refresh_token 刷新；token 由 StorageDaoI 保存
 */
public class AccessTokenService {

    private static final String TOKEN_URL = "https://openapi.baidu.com/oauth/2.0/token";

    private final BaiduConfig baiduConfig;

    private final StorageDaoI storageDao;

    public AccessTokenService(BaiduConfig baiduConfig, StorageDaoI storageDao) {
        this.baiduConfig = baiduConfig;
        this.storageDao = storageDao;
    }

    /**
     * 用授权码换取 AccessToken 并保存
     *
     * @param code 授权码
     */
    public AccessTokenVo generateAccessToken(String code) throws AccessTokenException {
        // The code and redirect URI are fully URL-encoded so reserved characters in them cannot
        // split the query string.
        return requestToken("grant_type=authorization_code&code=" + URLUtil.encodeAll(code)
                + "&redirect_uri=" + URLUtil.encodeAll(baiduConfig.getRedirectUri()));
    }

    /**
     * 获取保存的 AccessToken，过期时刷新
     */
    public String getAccessToken() {
        AccessTokenVo token = storageDao.getAccessToken();
        if (token == null) {
            throw new ServiceException("百度网盘未授权");
        }
        // A null expire_time counts as never expiring; renewal starts at or after the stored
        // millisecond expiry, not ahead of it.
        if (token.getExpire_time() != null && System.currentTimeMillis() >= token.getExpire_time()) {
            try {
                // requestToken also stores the renewed token, so the next call reads it; its
                // checked failure becomes a ServiceException carrying the server's error text.
                token = requestToken("grant_type=refresh_token&refresh_token=" + URLUtil.encodeAll(token.getRefresh_token()));
            } catch (AccessTokenException e) {
                throw new ServiceException("刷新百度网盘AccessToken失败:" + e.getMessage());
            }
        }
        return token.getAccess_token();
    }

    private AccessTokenVo requestToken(String grant) throws AccessTokenException {
        String url = TOKEN_URL + "?" + grant + "&client_id=" + URLUtil.encodeAll(baiduConfig.getAppKey())
                + "&client_secret=" + URLUtil.encodeAll(baiduConfig.getSecretKey());
        JSONObject response = RequestUtil.getRequest(url, null, null, null);
        AccessTokenVo token = response.toJavaObject(AccessTokenVo.class);
        // A blank access_token marks a failed grant; the message joins the reply's error and
        // error_description fields, either of which may print as null.
        if (StrUtil.isBlank(token.getAccess_token())) {
            throw new AccessTokenException(response.getString("error") + ":" + response.getString("error_description"));
        }
        if (token.getExpires_in() != null) {
            // The Long is unboxed, so this is long arithmetic: expires_in 3600 at now = 1,000,000
            // ms gives expire_time 4,600,000 ms.
            token.setExpire_time(System.currentTimeMillis() + token.getExpires_in() * 1000);
        }
        // Saved before returning, so both a code grant and a refresh replace the stored token.
        storageDao.saveAccessToken(token);
        return token;
    }
}
