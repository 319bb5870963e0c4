/*
 * Response wrapper that adds a FriendInfoArray result to what BaseResponse carries; result is null
 * until set.
 */
package com.braremex.bean;

public class FriendInfoData extends BaseResponse {
    /**
     * 好友返回数据
     */
    private static final long serialVersionUID = 289578129260001638L;

    private FriendInfoArray result;

    public FriendInfoArray getResult() {
        return result;
    }

    public void setResult(FriendInfoArray result) {
        this.result = result;
    }


}
