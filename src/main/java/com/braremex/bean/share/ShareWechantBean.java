/*
 * Holds a title, text, link and single image link for a share; the constructor stores each
 * argument unchanged, nulls included.
 */
package com.braremex.bean.share;

/**
 * 要分享的链接数据
 * 
 */
public class ShareWechantBean {
	/** 分享对象的标题 */
	public String title;
	/** 分享对象的内容 */
	public String text;
	/** 分享对象的链接 */
	public String webUrl;
	/** 分享对象的图片链接 */
	public String imageUrl;
	
	public ShareWechantBean(String title, String text, String webUrl, String imageUrl) {
		this.title = title;
		this.text = text;
		this.webUrl = webUrl;
		this.imageUrl = imageUrl;
	}

}
