/*
 * Unchecked exception holding only a message, so callers need not declare or catch it.
 */
package com.braneria.commons.sms.exception;

public class SmsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SmsException(String msg) {
        super(msg);
    }
}
