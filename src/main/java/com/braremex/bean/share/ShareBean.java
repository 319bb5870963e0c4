/*
 * Holds one share request's fields as public values, all filled by a single constructor.
 */
package com.braremex.bean.share;

import java.util.ArrayList;

/**
 * 要分享的数据
 * 
 */
public class ShareBean {
	/** 分享对象的标题 */
	public String title;
	/** 分享对象的内容 */
	public String text;
	/** 分享对象的链接 */
	public String webUrl;
	/** 分享对象的图片链接 */
	public String imageUrl;
	/** 分享对象的图片链接列表 */
	public ArrayList<String> imageUrls=new ArrayList<String>();
	/** 分享类型 */
	public int shareType;

	public ShareBean(String title, String text, String webUrl,
			String imageUrl, ArrayList<String> imageUrls, int shareType) {
		this.title = title;
		this.text = text;
		this.webUrl = webUrl;
		this.imageUrl = imageUrl;
		// Keeps the caller's list reference, replacing the empty default; a null argument leaves
		// this field null.
		this.imageUrls = imageUrls;
		this.shareType = shareType;
	}

}
