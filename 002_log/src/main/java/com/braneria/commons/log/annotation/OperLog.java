package com.braneria.commons.log.annotation;

import com.braneria.commons.log.enums.BusinessType;
import com.braneria.commons.log.enums.OperatorType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义操作日志记录注解
 *
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface OperLog {

    /**
     * 是否开启操作日志功能
     *
     */
    boolean enabled() default true;

    /**
     * 日志标题
     *
     */
    String title() default "";

    /**
     * 功能
     *
     */
    BusinessType businessType() default BusinessType.OTHER;

    /**
     * 操作人类别
     *
     */
    OperatorType operatorType() default OperatorType.OTHER;

    /**
     * 是否保存请求参数
     *
     */
    boolean isSaveRequestData() default true;

    /**
     * 是否保存响应参数
     *
     */
    boolean isSaveResponseData() default true;
}
