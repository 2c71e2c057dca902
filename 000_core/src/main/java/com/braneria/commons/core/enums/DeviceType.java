/*
 * Login device kinds, each carrying the lowercase code that getDevice returns: "pc" or "app".
 */
package com.braneria.commons.core.enums;

/**
 * 登录设备类型
 */
public enum DeviceType {
    /** pc端 */
    PC("pc"),
    /** app端 */
    APP("app");

    private final String device;

    DeviceType(String device) {
        this.device = device;
    }

    public String getDevice() {
        return device;
    }
}
