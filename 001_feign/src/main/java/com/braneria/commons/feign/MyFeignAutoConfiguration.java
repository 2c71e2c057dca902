/*
 * Registers two beans: an interceptor that adds caller context headers, and a load-balanced Feign
 * client named feignClient whose inner HTTP client is wrapped to time and log each call. Because
 * of the ordering below, OpenFeign's own client bean is not created when this one exists.
 */
package com.braneria.commons.feign;

import com.braneria.commons.feign.client.MyFeignClientDefault;
import com.braneria.commons.feign.interceptor.FeignRequestInterceptor;

import feign.Client;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.cloud.client.loadbalancer.LoadBalancerClient;
import org.springframework.cloud.client.loadbalancer.LoadBalancerProperties;
import org.springframework.cloud.loadbalancer.support.LoadBalancerClientFactory;
import org.springframework.cloud.openfeign.loadbalancer.FeignBlockingLoadBalancerClient;
import org.springframework.cloud.openfeign.loadbalancer.FeignLoadBalancerAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
// 先于 OpenFeign 的默认 feignClient 注册，使其 @ConditionalOnMissingBean 生效
@AutoConfigureBefore(FeignLoadBalancerAutoConfiguration.class)
public class MyFeignAutoConfiguration {

    @Bean
    public FeignRequestInterceptor feignRequestInterceptor () {
        return new FeignRequestInterceptor();
    }

    @Bean("feignClient")
    public Client feignClientDefault (LoadBalancerClient loadBalancerClient,
                                      LoadBalancerProperties properties,
                                      LoadBalancerClientFactory loadBalancerClientFactory) {
        // Client.Default gets null for both its SSL socket factory and hostname verifier. The
        // logging wrapper sits inside the load balancer, so it logs the URL the balancer produced.
        return   new FeignBlockingLoadBalancerClient(new MyFeignClientDefault(new Client.Default(null, null)),
                loadBalancerClient, properties,
                loadBalancerClientFactory);
    }
}
