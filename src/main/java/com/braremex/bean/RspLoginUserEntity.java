/*
 * Login response: the inherited code and message, plus the logged-in User as its result.
 */
package com.braremex.bean;

/**
 * 登录返回数据，result为登录用户
 */
public class RspLoginUserEntity extends BaseResponse {

    private static final long serialVersionUID = 6983885102923041804L;

    private User result;

    public User getResult() {
        return result;
    }
}
