package com.braneria.commons.core.utils;

import cn.hutool.extra.spring.SpringUtil;

/**
 * spring 工具类，注册为 bean 后持有 ApplicationContext
 */
public class SpringUtils extends SpringUtil {
}
