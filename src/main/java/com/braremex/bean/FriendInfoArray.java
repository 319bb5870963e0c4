/*
 * Wraps one page of friend results: queryList holds the FriendInfo records and pageModel the
 * PageModel sent with them, and either stays null when absent.
 */
package com.braremex.bean;

import java.io.Serializable;
import java.util.List;

public class FriendInfoArray implements Serializable{
    /**
     * 好友
     */
    private static final long serialVersionUID = -1454804263522204107L;

    private List<FriendInfo> queryList;
    private PageModel pageModel;

    public PageModel getPageModel() {
        return pageModel;
    }

    public void setPageModel(PageModel pageModel) {
        this.pageModel = pageModel;
    }

    public List<FriendInfo> getQueryList() {
        return queryList;
    }

    public void setQueryList(List<FriendInfo> queryList) {
        this.queryList = queryList;
    }


}
