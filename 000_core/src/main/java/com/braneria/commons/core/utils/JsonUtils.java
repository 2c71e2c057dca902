/*
 * Serializes objects to JSON text with fastjson; a null object gives null.
 */
package com.braneria.commons.core.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON 工具类
 */
public class JsonUtils {

    public static String toJsonString(Object object) {
        return object == null ? null : JSON.toJSONString(object);
    }

    private JsonUtils() {
    }
}
