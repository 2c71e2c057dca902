/*
 * Serializable holder for the logged-in user's id, user name and login id, with accessors
 * generated by Lombok.
 */
package com.braneria.commons.core.model;

import java.io.Serializable;

import lombok.Data;

/**
 * 登录用户
 */
@Data
public class LoginUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 用户ID */
    private Long userId;

    /** 用户名 */
    private String username;

    /** 登录ID */
    private String loginId;
}
