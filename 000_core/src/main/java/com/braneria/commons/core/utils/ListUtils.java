/*
 * Builds a map from a list, with each key derived from its element.
 */
package com.braneria.commons.core.utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 集合工具类
 */
public class ListUtils {

    /**
     * 按 key 转为可修改的 Map，key 相同时后者覆盖前者
     */
    public static <K, V> Map<K, V> toMap(List<V> list, Function<V, K> keyFunction) {
        // Later elements win on duplicate keys: if a1 and a2 both have key 1, then 1 maps to a2.
        // ConcurrentHashMap rejects null keys and null values, so a null key or a null element
        // throws.
        return list.stream().collect(Collectors.toMap(keyFunction, Function.identity(), (a, b) -> b, ConcurrentHashMap::new));
    }

    private ListUtils() {
    }
}
