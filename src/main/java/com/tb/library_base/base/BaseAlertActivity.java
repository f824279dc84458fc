/*
 * Manages a loading dialog with a 10-second timeout for subclass screens, plus helpers for
 * routing, starting activities and a language-aware context. The showAlert variants create the
 * dialog lazily, schedule a Timer task and show the dialog. dismissAlert, called by that task or
 * by callers, cancels the timer, closes the dialog and drops it, so the next show builds a new
 * one. The timeout callback field is shared, so the latest showAlert decides whether a timeout
 * fires a callback.
 */
package com.tb.library_base.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tb.library_base.common.AppManager;
import com.tb.library_base.common.LoadAlert;
import com.tb.library_base.tool.LanguageUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BaseAlertActivity extends AppCompatActivity {
    public LoadAlert loadView;
    private Timer loadTimer;
    private TimeOutCallBack timeOutCallBack;
    private TimeOutCallBack dismissCallBack;

    public interface TimeOutCallBack {
        void onDismiss();
    }

    // 主线程的Handler
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The same main-looper Handler as mainHandler under a second name.
     */
    public Handler handler = mainHandler;


    /**
     * Reuses an existing dialog, so repeated shows before a dismissal keep one instance.
     */
    private void initLoadView() {
        if (loadView == null) {
            loadView = new LoadAlert().builder(this);
        }
    }

    /**
     * 显示loading界面，10秒后超时关闭并执行超时回调
     */
    private void timeOut() {
        if (loadView != null) {
            // Runs on the Timer's background thread: dismissAlert moves to the UI thread itself,
            // but onDismiss is called directly on the Timer thread, so callbacks must post any UI
            // work.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    dismissAlert();
                    if (getTimeOutCallBack(BaseAlertActivity.this) != null) {
                        getTimeOutCallBack(BaseAlertActivity.this).onDismiss();
                    }
                }
            };
            if (loadTimer == null) {
                loadTimer = new Timer();
            }
            // Each call adds a task to the shared timer without cancelling earlier ones: shows 3 s
            // apart dismiss at 10 s and again at 13 s, unless dismissAlert cancels the timer
            // first.
            loadTimer.schedule(timerTask, 10 * 1000);
            loadView.show();
        }
    }

    public void stopLoadTimer() {
        if (loadTimer != null) {
            loadTimer.cancel();
        }
        // A cancelled Timer cannot schedule again, so the reference is cleared and timeOut creates
        // a fresh one.
        loadTimer = null;
    }


    /**
     * android arouter 路由跳转
     */
    public void aliARouter(String url) {
        ARouter.init((Application) AppManager.Companion.getAppContext());
        ARouter.getInstance().build(url).navigation();
    }

    /**
     * 展示弹框，超时后弹框消失，不执行超时回调
     */
    public void showAlert() {
        timeOutCallBack = null;
        runOnUiThread(() -> {
            initLoadView();
            timeOut();
        });

    }

    /**
     * 展示弹框，超时后弹框消失并执行超时回调
     */
    public void showAlert(TimeOutCallBack timeOutCallBack) {
        this.timeOutCallBack = timeOutCallBack;
        runOnUiThread(() -> {
            initLoadView();
            timeOut();
        });
    }

    public static TimeOutCallBack getTimeOutCallBack(BaseAlertActivity activity) {
        return activity.timeOutCallBack;
    }


    /**
     * Unlike the other overloads, this runs on the caller's thread and keeps whatever timeout
     * callback an earlier call set.
     */
    public void showAlert(String str) {
        initLoadView();
        loadView.setTips(str);
        timeOut();
    }

    public void toActvity(Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        startActivity(intent);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase));
    }

    public void dismissAlert() {
        runOnUiThread(() -> {
            stopLoadTimer();
            if (loadView != null) {
                loadView.dismiss();
            }
            // Clearing the reference makes the next show build a new dialog through initLoadView.
            loadView = null;
        });
    }


}
