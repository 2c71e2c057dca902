/*
 * Entry point of the example service; EnableFeignClients scans this package and those below it for
 * Feign interfaces such as SelfClient.
 */
package com.braneria.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * 示例服务：依赖全部组件，只做使用方的部分
 */
@SpringBootApplication
@EnableFeignClients
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
