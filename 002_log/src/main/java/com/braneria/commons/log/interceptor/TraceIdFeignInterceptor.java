/*
 * Reads the trace id from SLF4J's thread-local MDC each time a Feign request is prepared, so only
 * a value set on the preparing thread is forwarded.
 */
package com.braneria.commons.log.interceptor;

import com.braneria.commons.core.utils.StringUtils;
import com.braneria.commons.log.contants.LogContants;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Passes the current MDC trace id on to outgoing Feign requests as a header.
 */
public class TraceIdFeignInterceptor implements RequestInterceptor {

    private static final Logger log = LoggerFactory.getLogger(TraceIdFeignInterceptor.class);

    @Override
    public void apply(RequestTemplate template) {
        String traceId = MDC.get(LogContants.MDC_TRACE_ID);
        // A null or empty trace id adds no header, so a blank value is never sent.
        if (!StringUtils.isEmpty(traceId)) {
            template.header(LogContants.HEADER_TRACE_ID, traceId);
        }
    }
}
