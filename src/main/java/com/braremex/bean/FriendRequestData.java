/*
 * Response wrapper that adds a FriendRequestArray result on top of BaseResponse; callers must
 * null-check result before reading its list.
 */
package com.braremex.bean;

public class FriendRequestData extends BaseResponse {
    /**
     * 好友请求返回数据
     */
    private static final long serialVersionUID = 1045633190600687776L;

    private FriendRequestArray result;

    public FriendRequestArray getResult() {
        return result;
    }

    public void setResult(FriendRequestArray result) {
        this.result = result;
    }
}
