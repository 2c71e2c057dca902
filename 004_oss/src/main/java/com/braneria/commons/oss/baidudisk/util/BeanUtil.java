/*
 * Turns a request bean into a URL query string by reading its fields reflectively, so a request
 * class's field names become the parameter names.
 */
package com.braneria.commons.oss.baidudisk.util;

import cn.hutool.core.util.ReflectUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BeanUtil {

    /**
     * 非空字段转为 key=value&...（URL编码），List 字段转为 JSON 数组
     */
    public static String toQueryString(Object bean) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (Field field : ReflectUtil.getFields(bean.getClass())) {
            // Static fields are read as null, which the next check then drops.
            Object value = Modifier.isStatic(field.getModifiers()) ? null : ReflectUtil.getFieldValue(bean, field);
            if (value != null) {
                // List values are sent as JSON text, e.g. [0, 1] becomes the string "[0,1]" before
                // encoding; the LinkedHashMap keeps the order the fields were read in.
                params.put(field.getName(), value instanceof List ? JSON.toJSONString(value) : value);
            }
        }
        return HttpUtil.toParams(params);
    }
}
