/*
 * Friend request as received: a message code and the sender's id, name, sex and logo. All are
 * strings with getters only and no way to set them in code.
 */
package com.braremex.bean;

import java.io.Serializable;

/**
 * 好友申请
 */
public class FriendRequest implements Serializable {

    private static final long serialVersionUID = -278890086618821674L;

    private String msgCode;
    private String userId;
    private String name;
    private String sex;
    private String logo;

    public String getMsgCode() {
        return msgCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getLogo() {
        return logo;
    }
}
