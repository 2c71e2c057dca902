/*
 * headers() calls this same service's /headers endpoint, which echoes back the request headers it
 * received from Feign.
 */
package com.braneria.example.client;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * 按服务名调用本服务，由负载均衡经 simple discovery client 解析到自身
 */
@FeignClient("${spring.application.name}")
public interface SelfClient {

    @GetMapping("/headers")
    Map<String, String> headers();
}
