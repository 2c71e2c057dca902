/*
 * Reads the caller's user id, user name and Authorization value from headers of the request bound
 * to the current thread. Each getter yields null when no servlet request is bound or the header is
 * absent.
 */
package com.braneria.commons.core.context;

import cn.hutool.core.convert.Convert;

import com.braneria.commons.core.utils.ServletUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * 当前请求的上下文：从请求头中读取调用方透传的用户信息
 */
public class ThreadContextUtil {

    public static final String USER_ID = "user_id";

    public static final String USER_NAME = "user_name";

    public static final String AUTHORIZATION = "Authorization";

    /** 管理员用户id */
    public static final Long ADMIN_ID = 1L;

    public static Long getUserId() {
        // The header text is converted to Long by Hutool, so a header of "7" gives 7L.
        return Convert.toLong(getHeader(USER_ID));
    }

    public static String getUserName() {
        return getHeader(USER_NAME);
    }

    public static String getAuthorization() {
        return getHeader(AUTHORIZATION);
    }

    public static boolean isAdmin(Long userId) {
        // Only id 1 counts as admin. A null id gives false, because equals is called on ADMIN_ID
        // rather than on the argument.
        return ADMIN_ID.equals(userId);
    }

    private static String getHeader(String name) {
        HttpServletRequest request = ServletUtils.getRequest();
        return request == null ? null : request.getHeader(name);
    }

    private ThreadContextUtil() {
    }
}
