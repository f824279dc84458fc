/*
 * Abstract fragment base: onCreateView inflates the subclass layout from getLayoutId and hands it
 * to initView, and helper methods open routes through ARouter. It also owns one loading alert,
 * built only when first needed, which each showAlert call shows with a 10-second timer. When the
 * timer fires, it runs the pending timeout callback and then dismissAlert. dismissAlert cancels
 * the timer, clears the callback and drops the alert, so the next showAlert builds a new one.
 */
package com.velrivik.module_home.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tb.library_base.base.BaseAlertActivity;
import com.tb.library_base.common.AppManager;
import com.tb.library_base.common.LoadAlert;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseFragment extends Fragment {

    private BaseAlertActivity.TimeOutCallBack dismissCallBack;
    private BaseAlertActivity.TimeOutCallBack timeOutCallBack;
    public LoadAlert loadView;
    //窗口是否打开
    public boolean isInWindows = false;
    /**
     * Main-looper handler that subclasses can post UI work to.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    private Timer loadTimer;


    public boolean isInWindows() {
        return isInWindows;
    }

    public void setInWindows(boolean inWindows) {
        isInWindows = inWindows;
    }


    private void initLoadView() {
        if (loadView == null) {
            loadView = new LoadAlert().builder(getActivity());
        }
    }

    /**
     * Does nothing unless initLoadView has already built the alert. The task runs on the Timer's
     * own thread, so the callback is invoked off the main thread, and dismissAlert then moves back
     * onto it.
     */
    private void timeOut() {
        if (loadView != null) {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (timeOutCallBack != null) {
                        timeOutCallBack.onDismiss();
                    }
                    dismissAlert();
                }
            };
            // A timeout still pending from an earlier alert would dismiss this one early.
            stopLoadTimer();
            loadTimer = new Timer();
            loadTimer.schedule(timerTask, 10000);
            loadView.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, and initView receives it before it is returned to
        // the framework.
        final View view = View.inflate(inflater.getContext(), getLayoutId(), null);
        initView(view);
        return view;
    }

    public abstract void initView(View view);


    public abstract int getLayoutId();


    public void showAlert() {
        // Clears any callback left from an earlier call, so a timeout here only dismisses the
        // alert.
        this.timeOutCallBack = null;
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLoadView();
                timeOut();
            }
        });
    }

    /**
     * Unlike the other overloads, this one runs on the caller's thread and keeps whatever timeout
     * callback is already set.
     */
    public void showAlert(final String content) {
        initLoadView();
        loadView.setTips(content);
        timeOut();
    }


    public void toActvity(Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), clazz);
        startActivity(intent);
    }

    public void showAlert(final BaseAlertActivity.TimeOutCallBack callBack) {
        this.timeOutCallBack = callBack;
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLoadView();
                timeOut();
            }
        });

    }


    public void dismissAlert() {
        // The timer and late callbacks can land after the fragment has left its activity, whose
        // window took the alert with it.
        Activity activity = getActivity();
        if (activity == null) {
            stopLoadTimer();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLoadTimer();
                timeOutCallBack = null;
                if (loadView != null) {
                    loadView.dismiss();
                }
                loadView = null;

            }
        });

    }

    /**
     * Cancelling discards the pending timeout task; when there is no timer, the method only leaves
     * the field null.
     */
    public void stopLoadTimer() {
        if (loadTimer != null) {
            loadTimer.cancel();
        }
        loadTimer = null;
    }

    /**
     * ARouter is initialised with the application context on every call before it navigates to the
     * given path.
     */
    public void aliARouter(String path) {
        ARouter.init((Application) AppManager.Companion.getAppContext());
        ARouter.getInstance().build(path).navigation();
    }

    public void openPersonalProfile(){
        ARouter.init((Application) AppManager.Companion.getAppContext());
        // Opens the profile route with isFirst set to false.
        ARouter.getInstance().build("/me/personalProfile")
                .withBoolean("isFirst", false)
                .navigation();
    }

    /**
     * This interface is separate from BaseAlertActivity.TimeOutCallBack, which is the type the
     * showAlert overloads accept.
     */
    public interface TimeOutCallBack {
        void onDismiss();
    }
}
