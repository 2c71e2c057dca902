/*
 * Runtime method marker read by the logging client: enabled false silences that method's call log,
 * while unannotated methods still log.
 */
package com.braneria.commons.feign.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface FeignLog {
    boolean enabled() default true;
}
