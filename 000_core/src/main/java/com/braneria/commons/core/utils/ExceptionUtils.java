package com.braneria.commons.core.utils;

import cn.hutool.core.exceptions.ExceptionUtil;

/**
 * 异常工具类
 */
public class ExceptionUtils extends ExceptionUtil {
}
