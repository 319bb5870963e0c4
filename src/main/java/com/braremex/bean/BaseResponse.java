/*
 * Common base of the server response types: a code and a message readable by getter, with no
 * setters, both null until filled.
 */
package com.braremex.bean;

import java.io.Serializable;

/**
 * 服务器返回数据的基类
 * 所有返回都带有code，"ok"表示成功，其余为错误码；msg为错误说明
 */
public class BaseResponse implements Serializable {

    private static final long serialVersionUID = 7553507098585928485L;

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
