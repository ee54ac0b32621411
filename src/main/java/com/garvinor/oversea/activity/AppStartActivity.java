/*
 * Shows a splash screen, then opens the next screen. onCreate picks the splash image from
 * preferences saved on an earlier run and starts the store Wi-Fi login. go then queues two delayed
 * tasks on one Handler: at 1.2 s an animated image replaces the splash, and at 3 s the boot image
 * info is refreshed and the next activity is opened. getBootImgVersion only stores the server's
 * imgUrl and version, so a new image appears on the next launch, not this one.
 */
package com.garvinor.oversea.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garvinor.oversea.MainActivity;
import com.garvinor.oversea.R;
import com.garvinor.oversea.app.Constant;
import com.garvinor.oversea.app.MyApplication;
import com.garvinor.oversea.utils.SharedPreferUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * @ClassName: AppStartActivity
 * @Description: 闪屏加载界面
 */
public class AppStartActivity extends Activity {
    private ImageView iv_boot_page;
    /**
     * Shared by both delayed tasks in go and cleared in onDestroy; it runs them on the main thread
     * because it is created there with the activity.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_appstart);

        iv_boot_page = findViewById(R.id.iv_boot_image);
        // Only schedules work, so the image chosen just below stays visible until the 1.2 s task
        // replaces it.
        this.go();

        // 第一次启动图片为静态图
        String version = SharedPreferUtil.read(this, "version");
        // The cached image is used only when both keys were written by an earlier successful
        // getBootImgVersion; on a first launch either is empty and the bundled drawable is shown.
        if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(SharedPreferUtil.read(this, "imgUrl"))) {
            MyApplication.getInstance().displayImage(SharedPreferUtil.read(this, "imgUrl"), iv_boot_page);
        } else {
            iv_boot_page.setImageResource(R.drawable.welcome);
        }

        // 自动登陆到公共WIFI
        AutoLoginUtils.autoLogin(getBaseContext());
    }

    public void go() {
        handler.postDelayed(new Runnable() {

            // DiskCacheStrategy.NONE makes every launch download the animated image again; the
            // placeholder fills the view until it arrives.
            @Override
            public void run() {
                // 加载动态启动图，加载完成前显示静态图
                Glide.with(AppStartActivity.this)
                        .load(Constant.URL_HOST + "welcome.gif")
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.welcome).into(iv_boot_page);
            }
        }, 1200);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 获取动态启动图片
                getBootImgVersion();

                // This key is read here but never written in this activity; while it stays empty,
                // every launch opens WelcomeActivity.
                String isFirst = SharedPreferUtil.read(getApplicationContext(), "first_install");
                Intent intent = null;
                if (TextUtils.isEmpty(isFirst)) {
                    // 第一次安装进入欢迎界面
                    intent = new Intent(AppStartActivity.this, WelcomeActivity.class);
                } else {
                    // 非首次启动进入主页面
                    intent = new Intent(AppStartActivity.this, MainActivity.class);
                }

                if(null!=intent) {
                    startActivity(intent);
                    finish();
                }
            }
        }, 3000);

    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending Runnable and message, so neither delayed task fires
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 获取启动图片版本
     */
    public void getBootImgVersion() {
        HttpUtils http = new HttpUtils();
        String target = String.format(Constant.URL_HOST+Constant.URL_LOAD_IMAGE);
        http.send(HttpRequest.HttpMethod.POST, target, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                System.out.println("失败，错误原因:" + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // An empty body or the literal {} means there is no boot image, and the stored
                // values are left as they were.
                if (!TextUtils.isEmpty(info.result) && !TextUtils.equals(info.result, "{}")) {
                    // Any parse failure is caught and only printed, so a malformed body keeps the
                    // previously stored values.
                    try {
                        Gson gson = new Gson();
                        ImgVersion imgVersion = gson.fromJson(info.result,ImgVersion.class);

                        SharedPreferUtil.write(AppStartActivity.this, "imgUrl", imgVersion.imgUrl);
                        SharedPreferUtil.write(AppStartActivity.this, "version", imgVersion.version);
                    } catch (Throwable e) {
                        System.out.println("获取图片版本失败");
                    }
                }
            }
        });
    }

}
