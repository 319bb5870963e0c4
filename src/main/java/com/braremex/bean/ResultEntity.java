/*
 * Adds no fields; it is a BaseResponse under its own type.
 */
package com.braremex.bean;

/**
 * 上传数据返回结果，只用到code
 */
public class ResultEntity extends BaseResponse {

    private static final long serialVersionUID = -158092847045414605L;
}
