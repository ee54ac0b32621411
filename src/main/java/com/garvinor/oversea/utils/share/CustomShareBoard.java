/*
 * A bottom share panel built as a PopupWindow with five platform buttons. A click maps the button
 * id to a SHARE_MEDIA value and asks the Umeng controller to post the content already set for that
 * platform. The panel dismisses itself when the controller reports completion. Content has to be
 * set on the same controller before a button is pressed, which SocialShareUtil does.
 */
package com.garvinor.oversea.utils.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.garvinor.oversea.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 自定义分享面板
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
	private final Activity activity;
	/**
	 * The same controller that SocialShareUtil filled with per-platform content.
	 */
	private final UMSocialService mController;

	@SuppressLint("InflateParams")
	public CustomShareBoard(Activity activity, UMSocialService controller) {
		super(activity);
		this.activity = activity;
		this.mController = controller;
		View rootView = activity.getLayoutInflater().inflate(R.layout.custom_board, null);
		rootView.findViewById(R.id.wechat).setOnClickListener(this);
		rootView.findViewById(R.id.wechat_circle).setOnClickListener(this);
		rootView.findViewById(R.id.qq).setOnClickListener(this);
		rootView.findViewById(R.id.qqzone).setOnClickListener(this);
		rootView.findViewById(R.id.sina).setOnClickListener(this);
		setContentView(rootView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 点击面板外部关闭
		setOutsideTouchable(true);
		// A background drawable lets touches outside the panel dismiss it. Color 0 is fully
		// transparent, so only the panel layout is visible.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public void onClick(View v) {
		// Any id not listed falls to default and does nothing.
		switch (v.getId()) {
		case R.id.wechat:
			performShare(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.wechat_circle:
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.qq:
			performShare(SHARE_MEDIA.QQ);
			break;
		case R.id.qqzone:
			performShare(SHARE_MEDIA.QZONE);
			break;
		case R.id.sina:
			performShare(SHARE_MEDIA.SINA);
			break;
		default:
			break;
		}
	}

	private void performShare(SHARE_MEDIA platform) {
		// dismiss runs only when the controller reports completion, so the panel stays open while
		// the share is in progress.
		mController.postShare(activity, platform, new UMSocialService.SnsPostListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform) {
				dismiss();
			}
		});
	}
}
