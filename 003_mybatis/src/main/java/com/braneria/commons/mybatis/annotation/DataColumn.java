package com.braneria.commons.mybatis.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据权限字段注解
 * <p>
 * 用于需要进行数据权限控制的查询方法上
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DataColumn {
    /**
     * 字段别名
     */
    String key() default "deptName";

    /**
     * 列名
     */
    String value() default "dept_id";
}
