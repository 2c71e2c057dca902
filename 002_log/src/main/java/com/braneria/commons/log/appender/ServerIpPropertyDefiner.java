/*
 * Gives logback this host's local IP as a property value, found through Hutool.
 */
package com.braneria.commons.log.appender;

import ch.qos.logback.core.PropertyDefinerBase;

import cn.hutool.core.net.NetUtil;

/**
 * logback 属性：本机 IP，logback-db.xml 用作 serverIp
 */
public class ServerIpPropertyDefiner extends PropertyDefinerBase {

    @Override
    public String getPropertyValue() {
        return NetUtil.getLocalhostStr();
    }
}
