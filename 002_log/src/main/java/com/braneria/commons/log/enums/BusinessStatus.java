/*
 * Outcome of an operation, limited to success or failure.
 */
package com.braneria.commons.log.enums;

/**
 * Description 操作状态
 */
public enum BusinessStatus {
    SUCCESS, FAIL
}
