/*
 * Unchecked business error that carries only a message, so callers need not declare it.
 */
package com.braneria.commons.core.exception;

/**
 * 业务异常
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }
}
