/*
 * Fills the logging MDC for each request, so log lines carry trace and request ids and IPs. The
 * same four keys are removed when the request completes.
 */
package com.braneria.commons.log.mdc;

import cn.hutool.core.util.IdUtil;

import com.braneria.commons.core.utils.ServletUtils;
import com.braneria.commons.core.utils.StringUtils;
import com.braneria.commons.log.contants.LogContants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.MDC;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 每个请求在 MDC 中放入 traceId、requestId、requestIp、userIp，请求结束后清除
 */
public class LogMDCInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // 沿用上游传递的 traceId，没有则新建
        String traceId = request.getHeader(LogContants.HEADER_TRACE_ID);
        // A blank or missing header counts as absent: "t-1" is kept, while "  " gets a new id.
        MDC.put(LogContants.MDC_TRACE_ID, StringUtils.isNotBlank(traceId) ? traceId : IdUtil.fastSimpleUUID());
        MDC.put(LogContants.MDC_REQUEST_ID, IdUtil.fastSimpleUUID());
        // requestIp is the direct peer address. userIp comes from Hutool's header-aware lookup and
        // can differ behind a proxy.
        MDC.put(LogContants.MDC_REQUEST_IP, request.getRemoteAddr());
        MDC.put(LogContants.MDC_USER_IP, ServletUtils.getClientIP());
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // MDC values are per thread and servlet threads are pooled, so without this removal, ids
        // would carry over into the next request on that thread.
        MDC.remove(LogContants.MDC_TRACE_ID);
        MDC.remove(LogContants.MDC_REQUEST_ID);
        MDC.remove(LogContants.MDC_REQUEST_IP);
        MDC.remove(LogContants.MDC_USER_IP);
    }
}
