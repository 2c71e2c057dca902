/*
 * Serializable wrapper that carries one operation-log record as an event payload. Lombok supplies
 * the accessors and an all-args constructor.
 */
package com.braneria.commons.core.event;

import com.braneria.commons.core.model.OperLogDTO;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 操作日志事件
 */
@Data
@AllArgsConstructor
public class OperLogEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private OperLogDTO operLogDTO;
}
