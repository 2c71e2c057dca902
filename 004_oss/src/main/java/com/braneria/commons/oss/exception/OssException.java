/*
 * Unchecked exception carrying only a message, for OSS failures.
 */
package com.braneria.commons.oss.exception;

/**
 * <p>
 * 自定义OSS异常
 * </p>
 */
public class OssException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public OssException(String msg) {
        super(msg);
    }
}
