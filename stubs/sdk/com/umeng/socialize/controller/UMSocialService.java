/*
 * Stand-in for the Umeng social SDK's UMSocialService: keeps each platform's share content
 * (title, text, link, image) and posts it through the system ACTION_SEND chooser.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {
	public interface SnsPostListener {
		void onComplete(SHARE_MEDIA platform);
	}

	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, String[]> contents = new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	// text 可为 null（只有标题和链接）
	public void setShareContent(SHARE_MEDIA platform, String title, String text, String url, String image) {
		contents.put(platform, new String[] { title, text, url, image });
	}

	public void postShare(Activity activity, SHARE_MEDIA platform, SnsPostListener listener) {
		String[] content = contents.get(platform);
		StringBuilder sb = new StringBuilder();
		for (String part : content) {
			if (part != null) {
				sb.append(sb.length() > 0 ? "\n" : "").append(part);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, content[0]);
		send.putExtra(Intent.EXTRA_TEXT, sb.toString());
		activity.startActivity(Intent.createChooser(send, platform.name()));
		listener.onComplete(platform);
	}
}
