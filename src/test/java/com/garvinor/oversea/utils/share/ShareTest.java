/*
 * Checks sharing from the page: share opens a CustomShareBoard popup. Tapping a platform closes it
 * and starts a chooser around an ACTION_SEND whose text carries the title, description and link.
 * Each test starts with a fresh MainActivity and the board already shown.
 */
package com.garvinor.oversea.utils.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.garvinor.oversea.MainActivity;
import com.garvinor.oversea.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private MainActivity activity;
	private MainActivity.myJavaScriptInterface js;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		js = (MainActivity.myJavaScriptInterface) shadowOf(activity.webView)
				.getJavascriptInterface("webactivity");
		// Title, description, link and image URL, in that order.
		js.share("Red tea", "Fresh leaves", "https://m.shop.example/g/7.htm", "https://m.shop.example/7.png");
	}

	private PopupWindow board() {
		// The board is found as the application's latest popup window, not kept by the test.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	// 点击平台后取出选择器里的 ACTION_SEND 文本
	private String tap(int id) {
		PopupWindow board = board();
		board.getContentView().findViewById(id).performClick();
		assertFalse(board.isShowing());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void jsShareShowsBoardAndWechatFriendPostsItsContent() {
		assertTrue(board() instanceof CustomShareBoard);
		assertTrue(board().isShowing());
		String text = tap(R.id.wechat);
		// The text is the failure message, so a failed check shows the whole post.
		assertTrue(text, text.contains("Red tea"));
		assertTrue(text, text.contains("Fresh leaves"));
		assertTrue(text, text.contains("https://m.shop.example/g/7.htm"));
	}

	@Test
	public void sinaPostsTitleAndLinkWithoutTheOthersText() {
		String sina = tap(R.id.sina);
		assertTrue(sina, sina.contains("Red tea") && sina.contains("https://m.shop.example/g/7.htm"));
		// Sina leaves out the description that the WeChat friend post includes.
		assertFalse(sina, sina.contains("Fresh leaves"));
	}
}
