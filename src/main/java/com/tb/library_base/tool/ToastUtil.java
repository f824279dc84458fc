/*
 * Shows short toasts centered on screen: a text message, or a fixed success layout. init must be
 * called with a context first, because calls made on the main thread use that stored context.
 * Calls from other threads are posted to mHandler, which is bound to the main looper. The Toast
 * object and both inflated views are static and reused between calls.
 */
package com.tb.library_base.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tb.library_base.R;

public class ToastUtil {


    private static Context context;
    private static Toast toast;
    private static View view;
    private static View successView;
    public static Handler mHandler = new Handler(Looper.getMainLooper());

    public static void dismiss() {
        if (toast != null) {
            toast.cancel();
        }
    }

    private static void show(Context context, String message) {
        if (toast == null) {
            // The Toast is created once; after showSuccess replaces it, message toasts reuse that
            // new object and swap their own view in through setView.
            toast = new Toast(context);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        if (view == null) {
            // The layout is inflated only once, with the first context passed in, and the same
            // view is reused for every later message.
            view = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
        }
        TextView textView = view.findViewById(R.id.tv_toast_text);
        textView.setText(message);
        toast.setView(view);
        toast.show();
    }

    private static void showSuccess(Context context) {
        if (toast != null) {
            toast.cancel();
        }
        // The success path cancels the old toast and creates a new one on each call, instead of
        // reusing it.
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        if (successView == null) {
            successView = LayoutInflater.from(context).inflate(R.layout.layout_toast_success, null);
        }
        toast.setView(successView);
        toast.show();
    }

    public static void showToast(String message) {
        // Null or empty messages are not shown; they are logged through MyLog.ble instead.
        if (message != null && !message.equals("") && message != "") {
            // 判断当前线程是否是主线程，主线程可以直接修改UI，子现场不行。
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ToastUtil.show(context, message);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The posted runnable reads the stored context when it runs, not when it
                        // was posted.
                        ToastUtil.showMessageIn(getContext(), message);
                    }
                });
            }
        } else {
            MyLog.ble("空提示");
        }
    }

    public static void showSuccess() {
        // 判断当前线程是否是主线程，主线程可以直接修改UI，子现场不行。
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastUtil.showSuccess(context);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showSuccessIn(getContext());
                }
            });
        }
    }

    public static void init(Context con) {
        context = con;
    }

    public static Context getContext() {
        return context;
    }


    public static void showSuccessIn(Context context) {
        showSuccess(context);
    }

    public static void showMessageIn(Context context, String message) {
        show(context, message);
    }


}
