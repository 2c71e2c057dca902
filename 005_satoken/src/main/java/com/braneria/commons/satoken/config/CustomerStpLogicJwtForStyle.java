package com.braneria.commons.satoken.config;

import cn.dev33.satoken.jwt.StpLogicJwtForStyle;

import com.braneria.commons.core.utils.StringUtils;

/**
 * Sa-Token 整合 jwt (Style模式)：token 为 jwt，会话仍由 Sa-Token 保存
 */
public class CustomerStpLogicJwtForStyle extends StpLogicJwtForStyle {

    /**
     * 没有 token 时返回 null，由 LoginHelper 判断未登录
     */
    @Override
    public Object getExtra(String key) {
        if (StringUtils.isEmpty(getTokenValue())) {
            return null;
        }
        return super.getExtra(key);
    }
}
