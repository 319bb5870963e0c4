/*
 * Response whose result is a single string, alongside the inherited code and message.
 */
package com.braremex.bean;

/**
 * result为字符串的返回数据
 */
public class RspStringEntity extends BaseResponse {

    private static final long serialVersionUID = -7459671235719589202L;

    private String result;

    public String getResult() {
        return result;
    }
}
