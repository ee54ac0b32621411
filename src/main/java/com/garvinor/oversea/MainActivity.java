/*
 * Hosts a Cordova web view that shows the shop's pages behind a five-tab bottom bar and links page
 * JavaScript to native features. onCreate injects the views, builds the tab lists and web settings
 * in initView, starts push, location, sounds and an update check, then routes any launching link
 * through handlerIntent. Pages call the object registered as "webactivity"; calls that change
 * views are posted to myHandler to run on the main thread, while payment posts a charge request
 * and hands the reply to handler, which opens the payment screen. Scanner, payment, file chooser
 * and share sign-in results all return through onActivityResult and are pushed back into the page
 * as javascript: URLs.
 */
package com.garvinor.oversea;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garvinor.oversea.activity.MipcaActivityCapture;
import com.garvinor.oversea.app.Constant;
import com.garvinor.oversea.push.Utils;
import com.garvinor.oversea.update.DownloadManager;
import com.garvinor.oversea.utils.SharedPreferUtil;
import com.garvinor.oversea.utils.TipsUtil;
import com.garvinor.oversea.utils.share.CustomShareBoard;
import com.garvinor.oversea.utils.share.SocialShareUtil;
import com.garvinor.oversea.view.InjectView;
import com.garvinor.oversea.view.ViewAnotationUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pingplusplus.android.PingppLog;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

@SuppressLint("NewApi")
public class MainActivity extends CordovaActivity implements View.OnClickListener {
	/**
	 * Tab positions; each one indexes the same slot in tab_btns, tab_btns_tv, urls and both
	 * drawable arrays, so those five lists must stay in the same order.
	 */
	public final static int INDEX_0 = 0;
	public final static int INDEX_1 = 1;
	public final static int INDEX_2 = 2;
	public final static int INDEX_3 = 3;
	public final static int INDEX_4 = 4;
	/**
	 * Filled by ViewAnotationUtil in onCreate, so every annotated view is null until then.
	 */
	@InjectView(id = R.id.web_content)
	public CordovaWebView webView;
	
	/**
	 * Taps on these flagged views are dispatched by id in onClick below.
	 */
	@InjectView(id = R.id.tab_main_btn,onClick=true)
	private ImageView tab_main_btn;
	@InjectView(id = R.id.tab_shop_btn,onClick=true)
	private ImageView tab_shop_btn;
	@InjectView(id = R.id.tab_car_btn,onClick=true)
	private ImageView tab_car_btn;
	@InjectView(id = R.id.tab_me_btn,onClick=true)
	private ImageView tab_me_btn;
	@InjectView(id = R.id.tab_server_btn,onClick=true)
	private ImageView tab_server_btn;
	@InjectView(id = R.id.tab_main_tv)
	private TextView tab_main_tv;
	@InjectView(id = R.id.tab_shop_tv)
	private TextView tab_shop_tv;
	@InjectView(id = R.id.tab_car_tv)
	private TextView tab_car_tv;
	@InjectView(id = R.id.tab_me_tv)
	private TextView tab_me_tv;
	@InjectView(id = R.id.tab_server_tv)
	private TextView tab_server_tv;
	@InjectView(id = R.id.parent)
	private RelativeLayout parent;
	/**
	 * Overlay shown on load errors; tapping it goes back to the home tab and reloads.
	 */
	@InjectView(id = R.id.error_net,onClick=true)
	private View error_net;
	/**
	 * Bottom tab bar container, hidden and shown by myHandler messages 2 and 3.
	 */
	@InjectView(id = R.id.ly_main)
	private LinearLayout ly_main;
	/**
	 * Used only to find the sign-in handler for request codes onActivityResult does not claim.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private SoundPool sndPool;
	/**
	 * Request codes 1 (payment), 100 (scanner) and 110 (file chooser) must stay distinct so
	 * onActivityResult can tell the results apart.
	 */
	private final static int REQUEST_CODE_PAYMENT = 1;
	/**
	 * Synchronized because the loader thread in loadSound writes it while the JavaScript bridge
	 * thread reads it.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<String, Integer> soundPoolMap = Collections.synchronizedMap(new HashMap<String, Integer>());
	private int[] tab_btn_selected_resIds = new int[] {
			R.drawable.index2, R.drawable.act2, R.drawable.classf2, R.drawable.car2,
			R.drawable.myself2 };
	private int[] tab_btn_unSelected_resIds = new int[] {
			R.drawable.index, R.drawable.act, R.drawable.classf, R.drawable.car,
			R.drawable.myself };
	/**
	 * URL per tab slot; the host of urls[0] is also the only host isAppUrl accepts.
	 */
	private String[] urls = new String[] {
			Constant.URL_MAIN,
			Constant.URL_SHOP,
			Constant.URL_SERVER,
			Constant.URL_CAR,
			Constant.URL_ME };
	/**
	 * Filled in initView in tab-index order, matching urls.
	 */
	private List<ImageView> tab_btns = new ArrayList<ImageView>();
	private List<TextView> tab_btns_tv = new ArrayList<TextView>();
	/**
	 * Last values received from pay(), kept on the activity.
	 */
	public String order_no;
	public int payMoney;
	public String subject;
 /**
  * Created in initBaiduMap; getLocation and onDestroy assume it already exists.
  */
 public LocationClient mLocationClient = null;
 public BDLocationListener myListener = new MyLocationListener();
	 Vibrator mVibrator;

	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.activity_main, null);// 以布局方式添加控件
		// Injection must come before initView, which reads the injected fields.
		ViewAnotationUtil.autoInjectAllField(this, view);// 自动初始化控件
		setContentView(view);
		initView();

		// 开启百度推送服务
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(this, "api_key"));
		// Sends a push binding now if ids were stored earlier; setMemberId repeats this later with
		// a member id.
		initBaiduPush();
		initBaiduMap();
		loadSound();// 装载音频
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		DownloadManager downManager = new DownloadManager(this,false);
		downManager.checkDownload();
		// Runs after initView, so a deep link load replaces the home page that initView started.
		handlerIntent(getIntent());
		
	}
	private void handlerIntent(Intent intent) {
		if(intent!=null){
			if(intent.getAction()!=null){
				if(intent.getScheme()!=null){
					String scheme = intent.getScheme();
					if ("http".equals(scheme) || "https".equals(scheme)) {
						String url = intent.getDataString();
						if (isAppUrl(url)) {
							webView.loadUrl(url);
						}
					} else {
						Uri schemeUri = intent.getData();
						if (schemeUri == null) return;
						// replaceFirst treats the resource text as a regular expression.
						String url=schemeUri.toString().replaceFirst(getResources().getString(R.string.scheme), "https");
						if (isAppUrl(url)) {
							webView.loadUrl(url);
						}
					}
				}
			}
		}
	}
	private boolean isAppUrl(String url) {
		if (url == null) return false;
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) return false;
		if (uri.getUserInfo() != null || url.indexOf('\\') >= 0) return false;
		String host = uri.getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(urls[0]).getHost());
	}
	@Override
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		// Every error except too-many-requests shows the error overlay on top plus a centered
		// dialog whose button does nothing more.
		if (errorCode != WebViewClient.ERROR_TOO_MANY_REQUESTS) {
			error_net.setVisibility(View.VISIBLE);
			error_net.bringToFront();
			TipsUtil.showTextDialogCenter(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initView() {
		// Order here fixes each tab's index and must match urls and the drawable arrays.
		tab_btns.add(tab_main_btn);
		tab_btns.add(tab_shop_btn);
		tab_btns.add(tab_server_btn);
		tab_btns.add(tab_car_btn);
		tab_btns.add(tab_me_btn);
		tab_btns_tv.add(tab_main_tv);
		tab_btns_tv.add(tab_shop_tv);
		tab_btns_tv.add(tab_server_tv);
		tab_btns_tv.add(tab_car_tv);
		tab_btns_tv.add(tab_me_tv);
		webView.loadUrl(Constant.URL_MAIN);
		webView.getSettings().setJavaScriptEnabled(true);
		// Pages may not read local files, directly or through file URLs.
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		// Exposes myJavaScriptInterface as window.webactivity to every page this view loads.
		webView.addJavascriptInterface(new myJavaScriptInterface(),
				"webactivity");
		// 1024 * 1024 * 8 = 8,388,608 bytes of app cache.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 设置 缓存模式
		webView.getSettings().setDomStorageEnabled(true); // 开启 DOM storage API 功能
		// Keeps the stock user agent and appends the app token after a space.
		String ua = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(ua + " cy/jiabu/1.0");
		// Highlights the home tab and loads URL_MAIN again, which also schedules the history
		// clear.
		switchFragments(INDEX_0);
		// 使用错误监听器
		setErrorListener(new ErrorReceiveListener() {
			@Override
			public void onReceivedError() {
				error_net.setVisibility(View.VISIBLE);
				error_net.bringToFront();
				TipsUtil.showTextDialogCenter(MainActivity.this,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
			}
		});
		/* 文件选择 */
		webView.setWebChromeClient(new WebChromeClient() {
			// These openFileChooser overloads match the names older WebView versions look up; each
			// stores the callback and opens a chooser answered in onActivityResult under
			// FILECHOOSER_RESULTCODE. The two-argument form allows any type, the others only
			// images.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(
						Intent.createChooser(i, "File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );
			}

			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded,
					long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the space asked for, e.g. 3 MB needed gives a 6 MB quota.
				quotaUpdater.updateQuota(spaceNeeded * 2);
			}

			public void onProgressChanged_old(WebView view, int newProgress) {
				if (newProgress == 100) {
					if (imageView != null) {
						imageView.setVisibility(View.GONE);
					}
					System.out.println("加载完成");
					Animation translate_in = AnimationUtils.loadAnimation(
							MainActivity.this, R.drawable.translate_in);
					translate_in.setFillAfter(false);
					translate_in.setDuration(4000);
					translate_in.setDetachWallpaper(true);
					view.startAnimation(translate_in);
					Animation translate_out = AnimationUtils.loadAnimation(
							MainActivity.this, R.drawable.translate_out);
					translate_out.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (imageView != null) {
								view.removeView(imageView);
								imageView = null;
							}
						}
					});
					translate_out.setFillAfter(false);
					translate_out.setDuration(4000);
					translate_out.setDetachWallpaper(true);
					if (imageView != null) {
						view.startAnimation(translate_out);
					}
				} else {
					if (imageView == null) {
						imageView = new ImageView(MainActivity.this);
						view.setDrawingCacheEnabled(true);
						final Bitmap bitmap = view.getDrawingCache();
						if (bitmap != null) {
							final Bitmap b = Bitmap.createBitmap(bitmap);
							imageView.setImageBitmap(b);
						}
						view.addView(imageView);
						
					} 
				}
				super.onProgressChanged(view, newProgress);
			}
		});

	}
	private ImageView imageView;
	/**
	 * Pending chooser callback; it must be answered once and then cleared, which onActivityResult
	 * does.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private final static int FILECHOOSER_RESULTCODE=110;
	/**
	 * Walks all five slots: the chosen slot gets its selected icon, red label and URL, the rest
	 * are reset. An index outside 0 to 4 matches no slot, so every tab is reset and nothing loads.
	 */
	public void switchFragments(int index) {
		for (int i = 0; i < tab_btn_selected_resIds.length; i++) {
			if (index == i) {
				tab_btns.get(index).setImageResource(
						tab_btn_selected_resIds[index]);
				webView.loadUrl(urls[index]);
				// Delayed 1000 ms so the new page has become the current entry; clearing at once
				// would keep the previous tab's page, and Back could return to it.
				webView.postDelayed(new Runnable() {
					@Override
					public void run() {
						webView.clearHistory();
					}
				}, 1000);
				tab_btns_tv.get(index).setTextColor(
						getResources().getColor(R.color.bottom_red));
			} else {
				tab_btns.get(i).setImageResource(tab_btn_unSelected_resIds[i]);
				tab_btns_tv.get(i).setTextColor(
						getResources().getColor(R.color.bottom_whit));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shows the web view again, hides the overlay, then goes home and reloads.
		case R.id.error_net:
			webView.setVisibility(View.VISIBLE);
			error_net.setVisibility(View.GONE);
			switchFragments(INDEX_0);
			webView.reload();
			break;
		case R.id.tab_main_btn:
			switchFragments(INDEX_0);// 主页面
			break;
		case R.id.tab_shop_btn:
			switchFragments(INDEX_1);// 商品
			break;
		case R.id.tab_server_btn:
			switchFragments(INDEX_2);// 分类
			break;
		case R.id.tab_car_btn:
			switchFragments(INDEX_3);// 购物车
			break;
		case R.id.tab_me_btn:
			switchFragments(INDEX_4);// 我的
			break;
		default:
			break;
		}
	}

	private void loadSound() {
		// Up to five sounds can play at once on the system stream.
		sndPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
		// Files are opened and loaded off the main thread; until an id lands in soundPoolMap,
		// playSound finds nothing and stays silent.
		new Thread() {
			@Override
			public void run() {
				try {
					soundPoolMap.put("shake",
							sndPool.load(getAssets().openFd("sound/shake.wav"),
									1));
					soundPoolMap.put(
							"order_remind",
							sndPool.load(
									getAssets().openFd("sound/order_remind.wav"),
									1));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	// 友盟分享
	public void umShare(String title, String content, String url, String image) {
		// Sets the same title, link and image for five platforms, then opens the share board
		// anchored to parent.
		SocialShareUtil shareUtil = SocialShareUtil.getInstance(this);
		// 取消 回调
		PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		};
		shareUtil.setSinaShareUrl(title, url, image);
		shareUtil.shareWechatCircleUrl(title, content, url, image);
		shareUtil.shareWechatFriendUrl(title, content, url, image);
		shareUtil.setQQShareUrl(title, content, url, image);
		shareUtil.setQZoneShareUrl(title, content, url, image);
		CustomShareBoard shareBoard = shareUtil.postShare(parent);
		shareBoard.setOnDismissListener(dismissListener);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Scanner result: the text is escaped before being placed inside the quoted argument to
		// the page's getQRCode function.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			String resultString = data.getStringExtra("resultString");
			String str = String
					.format("javascript:getQRCode(\"%s\")", escapeJs(resultString));
			webView.loadUrl(str);
		} else if (requestCode == REQUEST_CODE_PAYMENT) {// ping++ 支付回调
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String str = String.format("javascript:payResult(\"%s\")",
						result);
				webView.loadUrl(str);
			}
		}else if(requestCode==FILECHOOSER_RESULTCODE){
			//webview 文件选择
			if (null == mUploadMessage) return;
			// A cancel or missing data answers null, so the page's file input gets an answer
			// either way.
			Uri result = data == null || resultCode != RESULT_OK ? null
					: data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}else {
			/** SSO 授权回调 */
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
					requestCode);
			// Any other request code is offered to the share sign-in handler, if one is registered
			// for it.
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	// 转义后放入 JS 字符串字面量，防止脚本注入
	private static String escapeJs(String value) {
		// Null stays null, which String.format then writes as the text null.
		if (value == null) return null;
		// Backslashes are doubled first so the escapes added afterwards are not doubled again;
		// a"b\ becomes a\"b\\.
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	// 混合模式 扫描二维码返回值 WebView JS调用
	public void renderToScanQR() {
		// Code 100 links this scan to its branch in onActivityResult.
		Intent intent = new Intent(this, MipcaActivityCapture.class);
		startActivityForResult(intent, 100);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (webView != null && webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
				webView.goBack();// 网页后退
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Methods called from page script; they run on the WebView's bridge thread, so view changes
	 * are posted to myHandler instead of made here.
	 */
	public class myJavaScriptInterface {
		@JavascriptInterface
		public void scanQR() {
			renderToScanQR();
		}

		/**
		 * 友盟分享
		 * 
		 * @param title
		 *            分享标题
		 * @param content
		 *            分享内容简介
		 * @param url
		 *            分享的网页地址
		 * @param image
		 *            分享的封面图
		 */
		@JavascriptInterface
		public void share(String title, String content, String url, String image) {
			umShare(title, content, url, image);
		}

		/**
		 * 设置会员ID
		 * 
		 * @param memberId
		 *            会员ID
		 */
		@JavascriptInterface
		public void setMemberId(String memberId) {
			// Stores the member id, then sends the push binding again so it includes it.
			SharedPreferUtil.write(MainActivity.this, "member_id", memberId);
			initBaiduPush();
		}

		/**
		 * 获取当前位置location
		 * 
		 * @return String 城市、区县、街道拼接的字符串
		 */

		@JavascriptInterface
		public String getLocation() {
			// The location request answers asynchronously, so this returns the text
			// MyLocationListener saved earlier, not the result of this request.
			mLocationClient.requestLocation();
			return SharedPreferUtil.read(MainActivity.this, "location");
		}

		/**
		 * 支付 Pingpp
		 * 
		 * @param order
		 *            订单号
		 * @param money
		 *            金额
		 * @param content
		 *            支付项目简介
		 * @param type
		 *            支付方式
		 */
		@JavascriptInterface
		public void pay(String order, String money, String content,String type) {
			order_no = order;
			// money must be a whole-number string such as "990"; "9.90" makes Integer.valueOf
			// throw before any request is sent.
			payMoney = Integer.valueOf(money);
			subject = content;
			payAction(new PaymentRequest(order_no, type, payMoney, subject));
		}
		@JavascriptInterface
		public void switchMenu(String menuID) {
			// Message 1 carries the index as text; myHandler parses it and switches tabs.
			myHandler.sendMessage(myHandler.obtainMessage(1, menuID));
		}
		@JavascriptInterface
		public void playShakeSound() {
			playSound("shake");

		}

		@JavascriptInterface
		public void playOrderSound() {
			playSound("order_remind");

		}
		@JavascriptInterface
		public void playSound(String sound) {
			Integer soundId = soundPoolMap.get(sound);
			// An unknown name or a sound not loaded yet plays nothing; the rate 1.2 plays slightly
			// fast.
			if (soundId != null) sndPool.play(soundId, 1, 1, 0, 0, 1.2F);

		}
		//获取设备MAC地址
		@JavascriptInterface
		public String getDeviceMac() {
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			return info.getMacAddress();
		}

		@JavascriptInterface
		public void setPhoneNumber(String phone) {
			SharedPreferUtil.write(MainActivity.this, "phone", phone);
		}

		@JavascriptInterface
		public String getPhoneNumber() {
			return SharedPreferUtil.read(MainActivity.this, "phone");
		}

		@JavascriptInterface
		public void vibrator() {
			long[] pattern = { 200, 200 };
			// Waits 200 ms, vibrates 200 ms, and -1 means no repeat.
			mVibrator.vibrate(pattern, -1);
		}

		@JavascriptInterface
		public void showMenu() {
			// Message 3 shows the tab bar and message 2 hides it.
			myHandler.sendEmptyMessage(3);
		}

		@JavascriptInterface
		public void hideMenu() {
			myHandler.sendEmptyMessage(2);
		}
	}

	// 初始化百度推送服务
	public void initBaiduPush() {
		String userId = SharedPreferUtil.read(this, "userId");
		String channelId = SharedPreferUtil.read(this, "channelId");
		String member_id = SharedPreferUtil.read(this, "member_id");
		// Sends only if a user id or channel id was stored; a missing member id is formatted as
		// the text null.
		if (!TextUtils.isEmpty(userId) || !TextUtils.isEmpty(channelId)) {
			HttpUtils http = new HttpUtils();
			String url = String.format(
					Constant.URL_SAVE_USER_INFO + "?user_id=%s&channel_id=%s&device_type=3&member_id=%s",
					userId, channelId, member_id);
			http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
						}

						@Override
						public void onFailure(HttpException e, String error) {
							System.out.println("绑定失败，错误原因:" + error);
						}

					});
		}
	}

	/**
	 * Gson turns the field names into JSON keys, e.g.
	 * {"order_no":"A1","channel":"wx","amount":990,"subject":"Tea"}; channel is the type string
	 * from pay().
	 */
	public class PaymentRequest {
		String order_no;
		String channel;
		int amount;
		String subject;

		public PaymentRequest(String order_no, String channel, int amount, String subject) {
			this.order_no = order_no;
			this.channel = channel;
			this.amount = amount;
			this.subject = subject;
		}
	}

	/**
	 * Charge endpoint that payAction posts the payment request to.
	 */
	public static final String URL = "https://m.shop.example/order/createCharge.htm";
	private static final String CHANNEL_ALIPAY = "alipay";
	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_UPACP = "upacp";
	private static final String CHANNEL_BFB = "bfb";
	private static final String CHANNEL_JDPAY_WAP = "jdpay_wap";
	/**
	 * Serializes the request, posts it and blocks until the reply arrives, so it must not run on
	 * the main thread; the body goes to handler as message 1, or an error text as message 0 on
	 * IOException.
	 */
	public void payAction(PaymentRequest payRequest) {
		Gson gson = new Gson();
		String pr = gson.toJson(payRequest);
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(JSON, pr);

		Request request = new Request.Builder().url(URL).post(body).build();

		PingppLog.DEBUG = true;// 开启日志
		OkHttpClient client = new OkHttpClient();
		try {
			// A non-2xx reply still goes to message 1 with whatever body it has.
			Response response = client.newCall(request).execute();
			handler.sendMessage(handler.obtainMessage(1, response.body()
					.string()));
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(0, "URL返回错误"));
		}
	}
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// City, district and street are joined with no separators, so "X", "Y", "Z" gives
			// "XYZ".
			StringBuffer sb = new StringBuffer(256);
			sb.append(location.getCity());// 城市信息
			sb.append(location.getDistrict());
			sb.append(location.getStreet());
			SharedPreferUtil.write(MainActivity.this, "location", sb.toString());

		}
	}
	private void initBaiduMap() {
		// The listener is registered and the options set before start, so the first fix is
		// delivered with these settings.
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		initLocation();
		mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates before the activity goes away.
		mLocationClient.stop();
		super.onDestroy();
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果坐标系
		// 60 * 1000 = 60,000 ms, so the saved location is refreshed once a minute while the client
		// runs.
		int span = 60 * 1000;
		option.setScanSpan(span);// 定位请求间隔
		option.setIsNeedAddress(true); // 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);// 需要位置语义化结果
		option.setIsNeedLocationPoiList(true);// 需要POI结果
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread: message 0 shows a notice, message 1 opens the payment
			// screen with the charge JSON.
			switch (msg.what) {
			case 0:
				TipsUtil.show(MainActivity.this, (String) msg.obj);
				break;
			case 1:
				String data = (String) msg.obj;
				// A null body or the literal text "null" counts as having no charge.
				if (data != null && !"null".equals(data)) {
					Intent intent = new Intent();
					String packageName = getPackageName();
					// Opens the package's .wxapi.WXPayEntryActivity with the charge; its result
					// returns under REQUEST_CODE_PAYMENT.
					ComponentName componentName = new ComponentName(
							packageName, packageName + ".wxapi.WXPayEntryActivity");
					intent.setComponent(componentName);
					intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
					startActivityForResult(intent, REQUEST_CODE_PAYMENT);
				} else {
					TipsUtil.show(MainActivity.this, "请求出错,请检查URL,URL无法获取charge");
				}
				break;
			default:
				break;
			}

		}

	};
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A menuID that is not a number throws here on the main thread; an out-of-range
				// number just resets all tabs.
				switchFragments(Integer.valueOf((String) msg.obj));
				break;
			case 2:
				// 隐藏主页面tabbar
				ly_main.setVisibility(View.GONE);
				break;
			case 3:
				// 显示主页面tabbar
				ly_main.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
}
