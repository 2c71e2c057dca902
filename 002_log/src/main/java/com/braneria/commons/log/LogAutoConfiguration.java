/*
 * Registers the operation-log aspect, the Feign trace-ID interceptor and the MDC configurer as
 * Spring beans. Each one is built with its no-argument constructor and needs no wiring between
 * them, so any class that imports this configuration gets all three.
 */
package com.braneria.commons.log;

import com.braneria.commons.log.aspect.OperLogAspect;
import com.braneria.commons.log.config.LogMDCConfigurer;
import com.braneria.commons.log.interceptor.TraceIdFeignInterceptor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * zrun-log 自动配置
 *
 */
@Configuration
public class LogAutoConfiguration {

    /**
     * zrun-log 的操作日志配置
     */
    @Bean
    public OperLogAspect operLogAspect() {
        return new OperLogAspect();
    }

    /**
     * zrun-log 的 Feign 调用 TraceId 传递配置
     */
    @Bean
    public TraceIdFeignInterceptor traceIdFeignInterceptor() {
        return new TraceIdFeignInterceptor();
    }

    /**
     * zrun-log 的 LogMDC 配置
     */
    @Bean
    public LogMDCConfigurer logMDCConfigurer() {
        return new LogMDCConfigurer();
    }
}
