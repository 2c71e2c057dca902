/*
 * Servlet helpers built on Hutool's ServletUtil: finding the request bound to the current thread,
 * finding the caller's IP, and writing plain-text replies.
 */
package com.braneria.commons.core.utils;

import cn.hutool.extra.servlet.ServletUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 客户端工具类
 */
public class ServletUtils extends ServletUtil {

    /**
     * 当前请求，不在请求中时为 null
     */
    public static HttpServletRequest getRequest() {
        // Spring binds request attributes per thread. Outside a web request, or when the
        // attributes are not servlet-based, the result is null.
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {
            return ((ServletRequestAttributes) attributes).getRequest();
        }
        return null;
    }

    public static String getClientIP() {
        // Delegates to Hutool's header-aware IP lookup for the current request.
        return getClientIP(getRequest());
    }

    /**
     * 将字符串渲染到客户端
     */
    public static void renderString(HttpServletResponse response, String string) throws IOException {
        // The content type and encoding are set before getWriter is called, so the writer encodes
        // UTF-8.
        response.setContentType("text/plain;charset=UTF-8");
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.getWriter().print(string);
    }
}
