/*
 * Login request body, filled once through the constructor; its fields have no getters or setters.
 */
package com.braremex.bean;

import java.io.Serializable;

/**
 * 登录请求参数
 */
public class ReqLoginUserEntity implements Serializable {

    private static final long serialVersionUID = 2806351219169253942L;

    private String account;// 邮箱或手机号
    /**
     * Held as given, in plain text.
     */
    private String password;
    private String source;// mobile

    public ReqLoginUserEntity(String account, String password, String source) {
        this.account = account;
        this.password = password;
        this.source = source;
    }
}
