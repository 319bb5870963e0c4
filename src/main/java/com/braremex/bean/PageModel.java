/*
 * Paging request values, current page and page size, that can be set but not read back through
 * methods.
 */
package com.braremex.bean;

import java.io.Serializable;

/**
 * 分页信息
 */
public class PageModel implements Serializable {

    private static final long serialVersionUID = -6907145164057095462L;

    private int curPage;// 当前页
    private int sizeOfPage;// 每页条数

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public void setSizeOfPage(int sizeOfPage) {
        this.sizeOfPage = sizeOfPage;
    }
}
