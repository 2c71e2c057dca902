package com.braneria.commons.satoken.config;

import cn.dev33.satoken.jwt.StpLogicJwtForStyle;

/**
 * Sa-Token 整合 jwt (Style模式)：token 为 jwt，会话仍由 Sa-Token 保存，LoginHelper 可使用 token session
 */
public class CustomerStpLogicJwtForStyle extends StpLogicJwtForStyle {
}
