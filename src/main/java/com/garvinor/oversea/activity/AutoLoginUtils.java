/*
 * Logs the device into an in-store Wi-Fi portal. autoLogin decides whether the current network is
 * the store's, by SSID text or by the DHCP gateway address. It then runs an AsyncTask that probes
 * an outside site without following redirects, and treats a redirect as meaning the portal has not
 * yet authenticated the device. In that case it sends the phone number saved in preferences to the
 * gateway and reports the outcome with a toast. long2ip turns the DHCP gateway value into dotted
 * text for both the check and the request.
 */
package com.garvinor.oversea.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garvinor.oversea.utils.SharedPreferUtil;
import com.garvinor.oversea.utils.TipsUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.HttpURLConnection;
import java.net.URL;

public class AutoLoginUtils {

    /**
     * Matched with contains, so any SSID that includes this text counts, with or without the
     * surrounding quotes Android may add.
     */
    private final static String WIFI_NAME = "乐购";
    private final static String GATEWAY_IP = "192.168.88.1";

    @SuppressLint("SimpleDateFormat")
    public static void autoLogin(final Context context) {
        // 执行自动登陆
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();
        // Stays null when no connection info is returned, which makes the store check fail and
        // skips the login.
        String ssid = null;
        if (info != null) {
            ssid = info.getSSID();
        }

        DhcpInfo di = wifiMgr.getDhcpInfo();
        long gatewayIpL = di.gateway;
        // DhcpInfo.gateway is an int; widening it to long sign-extends, but long2ip masks every
        // byte with 0xff, so the text is unaffected.
        String gatewayIpS = long2ip(gatewayIpL);

        // 判断是否是门店无线网络
        if (!TextUtils.isEmpty(ssid) && (ssid.contains(WIFI_NAME) || TextUtils.equals(gatewayIpS, GATEWAY_IP))) {
            TipsUtil.showInf(context, "已连接乐购免费WIFI");
            AsyncTask<String, Object, Boolean> task = new AsyncTask<String, Object, Boolean>() {

                /**
                 * 开启另一线程访问网络
                 */
                @Override
                protected Boolean doInBackground(String... params) {
                    // Starts as true, so a network error or any non-redirect response skips the
                    // portal login.
                    boolean authed = true;

                    try {
                        URL url = new URL(params[0]);
                        HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();

                        // Redirects must not be followed, otherwise the portal's 301 or 302 would
                        // be replaced by the status of the final page.
                        httpUrlConnection.setInstanceFollowRedirects(false);
                        httpUrlConnection.setConnectTimeout(3000);

                        // 被重定向说明尚未通过WIFI认证
                        int returnCode = httpUrlConnection.getResponseCode();
                        httpUrlConnection.disconnect();
                        if (returnCode == HttpURLConnection.HTTP_MOVED_TEMP || returnCode == HttpURLConnection.HTTP_MOVED_PERM) {
                            authed = false;
                        }
                    } catch (Throwable e) {
                        TipsUtil.showInf(context, "访问异常：" + e.getMessage());
                    }

                    if (!authed) {
                        String phoneNumber = SharedPreferUtil.read(context, "phone");

                        HttpUtils http = new HttpUtils();
                        // The request goes to port 88 on the detected gateway, with the saved
                        // phone as its only parameter; the reply body is never read, only success
                        // or failure is shown.
                        String target = String.format("http://%s:88/app?phone=%s", gatewayIpS, phoneNumber);
                        http.send(HttpRequest.HttpMethod.GET, target, new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                TipsUtil.showInf(context, "WIFI认证失败");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> info) {
                                TipsUtil.showInf(context, "欢迎光临乐购");
                            }
                        });
                    }

                    return authed;
                }
            };
            task.execute("http://www.sina.cn");
        }
    }

    /**
     * 字节转文本IP
     */
    public static String long2ip(long ip) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf(ip & 0xff));
        sb.append('.');
        sb.append(String.valueOf(ip >> 8 & 0xff));
        sb.append('.');
        sb.append(String.valueOf(ip >> 16 & 0xff));
        sb.append('.');
        sb.append(String.valueOf(ip >> 24 & 0xff));
        return sb.toString();
    }

}
