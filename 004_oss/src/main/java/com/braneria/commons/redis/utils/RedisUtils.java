/*
 * Reads and writes plain string values through the StringRedisTemplate bean, looked up from the
 * Spring context on every call, so it works only once that context is running.
 */
package com.braneria.commons.redis.utils;

import com.braneria.commons.core.utils.SpringUtils;

import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * 缓存工具，使用服务自身的 Redis 连接
 */
public class RedisUtils {

    /**
     * The template is not cached; each call asks SpringUtils again.
     */
    private static StringRedisTemplate template() {
        return SpringUtils.getBean(StringRedisTemplate.class);
    }

    public static void setCacheObject(String key, String value) {
        // Values are written with no timeout, so they stay until overwritten or removed.
        template().opsForValue().set(key, value);
    }

    public static String getCacheObject(String key) {
        return template().opsForValue().get(key);
    }
}
