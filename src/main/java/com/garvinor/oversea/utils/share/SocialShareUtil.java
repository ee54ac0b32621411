/*
 * Wraps one Umeng social controller per instance. Each setter stores title, text, link and image
 * for one platform, and postShare opens CustomShareBoard on the same controller so a button posts
 * what was stored. Call the setters before postShare.
 */
package com.garvinor.oversea.utils.share;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 友盟分享：为各平台设置分享内容，弹出分享面板
 */
public class SocialShareUtil {
	private final Activity activity;
	/**
	 * Every instance asks the factory with the same descriptor string.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private SocialShareUtil(Activity activity) {
		this.activity = activity;
	}

	public static SocialShareUtil getInstance(Activity activity) {
		// Each call builds a new wrapper bound to the given activity. Nothing is cached between
		// calls.
		return new SocialShareUtil(activity);
	}

	// 新浪微博：只有标题、链接和图片
	public void setSinaShareUrl(String title, String url, String image) {
		// Content is passed as null, so Sina gets only the title, link and image.
		mController.setShareContent(SHARE_MEDIA.SINA, title, null, url, image);
	}

	// 微信朋友圈
	public void shareWechatCircleUrl(String title, String content, String url, String image) {
		mController.setShareContent(SHARE_MEDIA.WEIXIN_CIRCLE, title, content, url, image);
	}

	// 微信好友
	public void shareWechatFriendUrl(String title, String content, String url, String image) {
		mController.setShareContent(SHARE_MEDIA.WEIXIN, title, content, url, image);
	}

	public void setQQShareUrl(String title, String content, String url, String image) {
		mController.setShareContent(SHARE_MEDIA.QQ, title, content, url, image);
	}

	public void setQZoneShareUrl(String title, String content, String url, String image) {
		mController.setShareContent(SHARE_MEDIA.QZONE, title, content, url, image);
	}

	// 在 parent 底部弹出分享面板
	public CustomShareBoard postShare(View parent) {
		// The board uses this instance's controller, so it posts what the setters stored here. It
		// is returned so the caller can dismiss it.
		CustomShareBoard shareBoard = new CustomShareBoard(activity, mController);
		shareBoard.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		return shareBoard;
	}
}
