/*
 * Spring MVC setup that redirects the site root to the /doc.html documentation page and guards
 * that page with an interceptor, which checks the Swagger enabled flag on each request and, when
 * it is off, writes a short message instead of serving the page.
 */
package com.braneria.commons.swagger.config;

import com.braneria.commons.core.utils.ServletUtils;
import com.braneria.commons.swagger.config.properties.SwaggerProperties;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

public class SwaggerWebMvcConfigurer implements WebMvcConfigurer {

    @Resource
    private SwaggerProperties swaggerProperties;

    public void addViewControllers(ViewControllerRegistry registry) {
        // Because the root redirects here, a visitor landing on "/" also reaches the interceptor's
        // message when the flag is off.
        registry.addRedirectViewController("/", "/doc.html");
    }

    public void addInterceptors(InterceptorRegistry registry) {
        InterceptorRegistration addInterceptor = registry.addInterceptor(new HandlerInterceptor() {
            @Override
            public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
                // The flag is read on each request rather than once at registration.
                if (!swaggerProperties.getEnabled()) {
                    ServletUtils.renderString(response, "swagger已禁用");
                    // Returning false ends the chain, so the page handler never runs and the
                    // written message is the whole response.
                    return false;
                } else {
                    return true;
                }
            }
        });
        // Only this exact path is intercepted, so every other request reaches its handler whatever
        // the flag says.
        addInterceptor.addPathPatterns("/doc.html");
    }

}
