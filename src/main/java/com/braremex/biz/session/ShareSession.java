/*
 * Shares a text post, made of a title, a body and a link, by sending an ACTION_SEND intent
 * directly to one platform's app. Each share method builds the intent with createIntent and pins
 * it to a package; shareWechat also pins it to a specific activity. It then passes the intent to
 * share, which starts it and reports the outcome to an optional listener. When no matching app is
 * installed, startActivity throws ActivityNotFoundException, and share shows a toast and calls
 * onError.
 */
package com.braremex.biz.session;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braremex.bean.share.ShareBean;
import com.braremex.bean.share.ShareQQZoneBean;
import com.braremex.bean.share.ShareRenrenBean;
import com.braremex.bean.share.ShareWechantBean;
import com.braremex.bean.share.ShareWeiBoBean;
import com.braremex.touchfitapp.R;
import com.braremex.utils.BaseToast;

/**
 * 分享：把要分享的标题、内容和链接交给各平台的客户端（微信、微博、QQ、QQ空间、腾讯微博、人人网、Facebook、Twitter）。
 * 客户端没有安装时提示分享失败（人人网提示人人网客户端不存在）。
 */
public class ShareSession {

	/**
	 * These package names decide which installed app receives the intent. The two activity names
	 * under WECHAT_PACKAGE choose the friends screen or the timeline screen.
	 */
	private static final String WECHAT_PACKAGE = "com.tencent.mm";
	private static final String WECHAT_FRIENDS_ACTIVITY = "com.tencent.mm.ui.tools.ShareImgUI";
	private static final String WECHAT_TIMELINE_ACTIVITY = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
	private static final String WEIBO_PACKAGE = "com.sina.weibo";
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	private static final String QZONE_PACKAGE = "com.qzone";
	private static final String TENCENT_WEIBO_PACKAGE = "com.tencent.WBlog";
	private static final String RENREN_PACKAGE = "com.renren.mobile.android";
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	private static final String TWITTER_PACKAGE = "com.twitter.android";

	private Context mContext;

	/** 分享结果 */
	public interface ShareListener {
		/** 已交给平台客户端 */
		void onComplete();

		/** 平台客户端不存在 */
		void onError();
	}

	public ShareSession(Context context, Bundle savedInstanceState) {
		this.mContext = context;
	}

	/**
	 * 分享到微信
	 * 
	 * @param isTimeline true 朋友圈，false 微信好友
	 */
	public void shareWechat(ShareWechantBean bean, ShareListener listener, boolean isTimeline) {
		Intent intent = createIntent(bean.title, bean.text, bean.webUrl);
		// setClassName makes the intent explicit, so only that exact activity can receive it; if
		// that activity is absent, share reports failure.
		intent.setClassName(WECHAT_PACKAGE, isTimeline ? WECHAT_TIMELINE_ACTIVITY
				: WECHAT_FRIENDS_ACTIVITY);
		share(intent, listener, R.string.sharefailtxt);
	}

	/** 分享到新浪微博 */
	public void shareWeiBo(ShareWeiBoBean bean, ShareListener listener) {
		Intent intent = createIntent(bean.title, bean.text, bean.webUrl);
		intent.setPackage(WEIBO_PACKAGE);
		share(intent, listener, R.string.sharefailtxt);
	}

	/** 分享到QQ好友 */
	public void shareToQQ(ShareQQZoneBean bean, ShareListener listener) {
		Intent intent = createIntent(bean.title, bean.text, bean.webUrl);
		intent.setPackage(QQ_PACKAGE);
		share(intent, listener, R.string.sharefailtxt);
	}

	/** 分享到QQ空间 */
	public void shareToQQZone(ShareQQZoneBean bean, ShareListener listener) {
		Intent intent = createIntent(bean.title, bean.text, bean.webUrl);
		intent.setPackage(QZONE_PACKAGE);
		share(intent, listener, R.string.sharefailtxt);
	}

	/** 分享到腾讯微博 */
	public void shareToTencentWeibo(ShareQQZoneBean bean) {
		Intent intent = createIntent(bean.title, bean.text, bean.webUrl);
		intent.setPackage(TENCENT_WEIBO_PACKAGE);
		// No listener is taken here, so only the toast signals a missing app, and success passes
		// silently.
		share(intent, null, R.string.sharefailtxt);
	}

	/** 分享到人人网 */
	public void shareToRenren(ShareRenrenBean bean) {
		Intent intent = createIntent(bean.title, bean.text, bean.webUrl);
		intent.setPackage(RENREN_PACKAGE);
		// This platform uses its own not-installed message instead of sharefailtxt.
		share(intent, null, R.string.renrenisnotexittxt);
	}

	/** 分享到Facebook */
	public void shareToFacebook(ShareBean bean) {
		Intent intent = createIntent(bean.title, bean.text, bean.webUrl);
		intent.setPackage(FACEBOOK_PACKAGE);
		share(intent, null, R.string.sharefailtxt);
	}

	/** 分享到Twitter */
	public void shareToTwitter(ShareBean bean) {
		Intent intent = createIntent(bean.title, bean.text, bean.webUrl);
		intent.setPackage(TWITTER_PACKAGE);
		share(intent, null, R.string.sharefailtxt);
	}

	/** 文字分享：标题，内容加链接 */
	private Intent createIntent(String title, String text, String webUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The link follows the body after a single space, so text "Done" with webUrl "W" gives
		// "Done W". A null part appears as the text "null" through Java string concatenation.
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + webUrl);
		return intent;
	}

	private void share(Intent intent, ShareListener listener, int notInstalledMsg) {
		try {
			// startActivity throws ActivityNotFoundException when no installed activity matches
			// the package or class set on the intent; that is the only failure handled here.
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			BaseToast.showBottomToast(notInstalledMsg);
			if (listener != null) {
				listener.onError();
			}
			return;
		}
		// onComplete means the intent was started, not that the user finished posting.
		if (listener != null) {
			listener.onComplete();
		}
	}
}
