/*
 * String keys used for MDC entries and for the forwarded trace header.
 */
package com.braneria.commons.log.contants;

/**
 * Description 日志常量
 */
public class LogContants {
    //传递traceId
    public final static String HEADER_TRACE_ID = "traceId";

    /**
     * Same text as the header name, so the trace id keeps one name between services.
     */
    public final static String MDC_TRACE_ID = "traceId";
    //请求id
    public final static String MDC_REQUEST_ID = "requestId";
    //请求IP
    public final static String MDC_REQUEST_IP = "requestIp";
    //用户真实IP
    public final static String MDC_USER_IP = "userIp";
}
