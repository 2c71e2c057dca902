/*
 * Copies the current thread's user id, user name and authorization from the shared thread context
 * into headers on each outgoing Feign request. Values that are null or empty are skipped, so those
 * headers are simply left off.
 */
package com.braneria.commons.feign.interceptor;

import com.braneria.commons.core.context.ThreadContextUtil;
import com.braneria.commons.core.utils.StringUtils;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import org.springframework.stereotype.Component;

@Component
public class FeignRequestInterceptor implements RequestInterceptor {

    @Override
    public void apply(RequestTemplate requestTemplate) {
        // 透传上下文：从全局上下文中获取用户信息
        Long userId = ThreadContextUtil.getUserId();
        if (userId != null) {
            addHeader(requestTemplate, "user_id", userId);
        }
        String userName = ThreadContextUtil.getUserName();
        if (StringUtils.isNotEmpty(userName)) {
            addHeader(requestTemplate, "user_name", userName);
        }
        String authorization = ThreadContextUtil.getAuthorization();
        if (StringUtils.isNotEmpty(authorization)) {
            addHeader(requestTemplate, "Authorization", authorization);
        }

    }

    private void addHeader(RequestTemplate requestTemplate, String name, Object value) {
        if (value == null) {
            return;
        }
        // The header value is the text form of the object, so a user id of 42 is sent as "42".
        String valueStr = value.toString();
        requestTemplate.header(name, valueStr);
    }
}
