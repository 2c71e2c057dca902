/*
 * Static helpers that log a user in through Sa-Token and read the current user back. login stores
 * the user id and name as token extras, then caches the whole LoginUser in the token session. The
 * getters look first at the thread context, then at the token extras. getLoginUser falls back to
 * the remote user service from RemoteServiceHolder. When the active StpLogic is the stateless JWT
 * kind there is no token session, so the session cache is skipped and getLoginUser always goes to
 * the remote service.
 */
package com.braneria.commons.satoken.utils;

import cn.dev33.satoken.jwt.StpLogicJwtForStateless;
import cn.dev33.satoken.stp.SaLoginModel;
import cn.dev33.satoken.stp.StpUtil;

import com.braneria.commons.core.context.ThreadContextUtil;
import com.braneria.commons.core.enums.DeviceType;
import com.braneria.commons.core.exception.ServiceException;
import com.braneria.commons.core.model.LoginUser;
import com.braneria.commons.core.service.RemoteServiceHolder;
import com.braneria.commons.core.utils.StringUtils;

/**
 * 登录鉴权助手
 */
public class LoginHelper {



    /**
     * 用户登录
     *
     * @param loginUser 登录用户信息
     */
    public static void login(LoginUser loginUser, DeviceType deviceType) {
        SaLoginModel model = new SaLoginModel()
                .setDevice(deviceType.getDevice())
                // 自定义属性 方便其他地方调用
                .setExtra("user_id", loginUser.getUserId())
                .setExtra("user_name", loginUser.getUsername());
        // 生成token
        StpUtil.login(loginUser.getLoginId(), model);
        // This must follow StpUtil.login, since the token session it writes to belongs to the
        // token just created.
        setLoginUser(loginUser);
    }

    /**
     * 设置用户数据
     */
    public static void setLoginUser(LoginUser loginUser) {
        if (hasLoginSession()) {
            StpUtil.getTokenSession().set("loginUser", loginUser);
        }
    }

    /**
     * 获取用户(多级缓存)
     */
    public static LoginUser getLoginUser() {
        if (hasLoginSession()) {
            LoginUser loginUser = (LoginUser) StpUtil.getTokenSession().get("loginUser");
            if (loginUser != null) {
                return loginUser;
            }
        }
        try {
            // Any exception here, including getUserId's own ServiceException, is replaced by one
            // generic ServiceException.
            return RemoteServiceHolder.getUserService().getUserInfoByUserId(getUserId());
        } catch (Exception e) {
            throw new ServiceException("获取登陆用户信息失败");
        }

    }

    /**
     * 获取用户ID
     */
    public static Long getUserId() {
        // 先根据 threadLocal 获取，如果没有则从 token 中获取
        Long userId = ThreadContextUtil.getUserId();
        // Zero counts as absent, so a thread context holding 0 falls through to the token extra.
        if (userId != null && userId != 0L) {
            return userId;
        } else {
            // 从 Token 中获取
            Object userIdObj = StpUtil.getExtra("user_id");
            if (userIdObj != null) {
                // Parsing via toString accepts the extra whether it is stored as a Long, an
                // Integer or a numeric String.
                return Long.valueOf(userIdObj.toString());
            } else {
                throw new ServiceException("获取登陆用户ID失败");
            }
        }
    }

    /**
     * 获取用户名
     */
    public static String getUsername() {
        String userName = ThreadContextUtil.getUserName();
        // An empty name in the thread context is treated like a missing one.
        if (StringUtils.isNotEmpty(userName)) {
            return userName;
        }
        Object userNameObj = StpUtil.getExtra("user_name");
        if (userNameObj != null) {
            return userNameObj.toString();
        } else {
            throw new ServiceException("获取登陆用户姓名失败");
        }
    }


    /**
     * 判断用户是否为管理员角色
     *
     * @return 是否为管理员角色
     */
    public static boolean isAdmin() {
        return ThreadContextUtil.isAdmin(getUserId());
    }

    /**
     * 根据传入的用户id判断用户类型
     *
     * @return 是否为管理员角色
     */
    public static boolean isAdmin(Long userId) {
        return ThreadContextUtil.isAdmin(userId);
    }

    /**
     * 是否存在登录 session
     */
    private static boolean hasLoginSession() {
        return !(StpUtil.stpLogic instanceof StpLogicJwtForStateless);
    }

    private LoginHelper() {

    }
}
