/*
 * Same shape as the friend list wrapper, but for FriendRequest entries: queryList holds the
 * requests and pageModel the PageModel sent alongside, and both stay null until set.
 */
package com.braremex.bean;

import java.io.Serializable;
import java.util.List;

public class FriendRequestArray implements Serializable {
    /**
     * 好友请求数据
     */
    private static final long serialVersionUID = 2041863292381975512L;

    private List<FriendRequest> queryList;
    private PageModel pageModel;

    public PageModel getPageModel() {
        return pageModel;
    }

    public void setPageModel(PageModel pageModel) {
        this.pageModel = pageModel;
    }

    public List<FriendRequest> getQueryList() {
        return queryList;
    }

    public void setQueryList(List<FriendRequest> queryList) {
        this.queryList = queryList;
    }
}
