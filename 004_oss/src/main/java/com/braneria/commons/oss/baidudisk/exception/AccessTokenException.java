/*
 * Checked error carrying only a message, so callers must handle or declare it.
 */
package com.braneria.commons.oss.baidudisk.exception;

/**
 * 获取 AccessToken 失败
 */
public class AccessTokenException extends Exception {

    public AccessTokenException(String message) {
        super(message);
    }
}
