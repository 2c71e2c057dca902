/*
 * Converts loosely typed values into Date.
 */
package com.braneria.commons.core.utils;

import cn.hutool.core.date.DateUtil;

import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils {

    /**
     * 日期型字符串或时间戳转化为日期
     */
    public static Date parseDate(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            // Numbers are read as epoch milliseconds, so 0 gives 1970-01-01T00:00Z.
            return new Date(((Number) value).longValue());
        }
        // Any other value passes its toString text to Hutool's date parser.
        return DateUtil.parse(value.toString());
    }

    private DateUtils() {
    }
}
