/*
 * Holds a QQ Zone share's title, text, link, image link list and integer share type as public
 * fields.
 */
package com.braremex.bean.share;

import java.util.ArrayList;

/**
 * QQ空间要分享的数据
 * 
 * 
 */
public class ShareQQZoneBean {
	/** 标题分享 */
	public String title;
	/** 内容分享 */
	public String text;
	/** 跳转链接 */
	public String webUrl;
	/** 分享图片Url */
	public ArrayList<String> imageUrls = new ArrayList<String>();
	/** 分享类型 */
	public int shareType;

	public ShareQQZoneBean(String title, String text, String webUrl,
			ArrayList<String> imageUrls, int shareType) {
		this.title = title;
		this.text = text;
		this.webUrl = webUrl;
		// Keeps the caller's list itself, so a null argument replaces the empty default with null.
		this.imageUrls = imageUrls;
		this.shareType = shareType;
	}

}
