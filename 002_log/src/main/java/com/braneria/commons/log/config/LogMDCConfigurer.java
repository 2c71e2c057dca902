/*
 * Hooks the MDC interceptor into Spring MVC through the WebMvcConfigurer callback, which Spring
 * calls while it builds the handler interceptor chain.
 */
package com.braneria.commons.log.config;

import com.braneria.commons.log.mdc.LogMDCInterceptor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Registers the MDC interceptor ahead of all others for every path.
 */
@Configuration
public class LogMDCConfigurer implements WebMvcConfigurer {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // The interceptor is created directly with new, not fetched as a Spring bean.
        registry.addInterceptor(new LogMDCInterceptor()).addPathPatterns("/**")
                .order(Integer.MIN_VALUE);
    }
}
