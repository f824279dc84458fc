/*
 * Builds the "me" page: initView wires each row to an ARouter route, hides the edit icon, message
 * icon and language row where needed, sets up logout, and starts loading the number of days since
 * the last care record. Visitor mode is read from getVisitLoginType at every check. In that mode,
 * taps show toasts instead of opening routes, the login button appears on resume, and the network
 * request is skipped. setIocn and setNickName post their work to the main handler, and that work
 * does nothing once the fragment is no longer added.
 */
package com.velrivik.module_home.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.tb.library_base.R;
import com.tb.library_base.bean.response.CommonIntResponse;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.StringUtils;
import com.tb.library_base.tool.ToastUtil;
import com.tb.library_base.tool.ble.BleTool;
import com.tb.library_base.tool.http.HttpManager;

import org.greenrobot.eventbus.EventBus;

/**
 * description：首页-我的
 */
public class MyFragment extends BaseFragment {
    private final static String TAG = "MyFragment";

    private RequestManager glideRequest;// Glide图片加载
    public TextView nickNameText, lastDateText;
    public ImageView avatarImage;
    public Button loginButton;

    /**
     * This fragment's own main-looper handler, used by the network callback and the profile
     * setters to reach the views.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MyFragment() {
    }

    @Override
    public int getLayoutId() {
        return com.velrivik.module_home.R.layout.fragment_me;
    }

    @Override
    public void initView(View view) {
        view.findViewById(com.velrivik.module_home.R.id.back_img).setVisibility(View.VISIBLE);
        view.findViewById(com.velrivik.module_home.R.id.back_img)
                .setOnClickListener(view12 -> getActivity().finish());

        // The row is hidden when Constants.useCN is set, but its listener is still attached below.
        if (Constants.useCN) {
            view.findViewById(com.velrivik.module_home.R.id.language_rlt).setVisibility(View.GONE);
        }
        // 语言设置
        view.findViewById(com.velrivik.module_home.R.id.language_rlt)
                .setOnClickListener(view1 ->  aliARouter("/me/language"));
        // 护理记录
        view.findViewById(com.velrivik.module_home.R.id.history_rlt).setOnClickListener(view13 -> {
            // Visitor mode has no care history, so it shows a toast instead of opening the history
            // route.
            if (SharedHelper.getInstance().getVisitLoginType()){
                ToastUtil.showToast(getString(R.string.未登录_暂无护理记录));
            }else {
                aliARouter("/aidevice/historyItem");
            }
        });
        // 帮助和反馈
        view.findViewById(com.velrivik.module_home.R.id.help_rlt)
                .setOnClickListener(view14 -> aliARouter("/me/help"));
        // 设置
        view.findViewById(com.velrivik.module_home.R.id.set_rlt)
                .setOnClickListener(view15 -> aliARouter("/me/setting"));
        // 在线客服
        view.findViewById(com.velrivik.module_home.R.id.service_rlt)
                .setOnClickListener(view16 -> aliARouter("/me/service"));

        // The edit icon is hidden in visitor mode; the avatar and nickname still respond to taps,
        // but with a toast.
        if (SharedHelper.getInstance().getVisitLoginType()) {
            view.findViewById(com.velrivik.module_home.R.id.edit_img).setVisibility(View.GONE);
        }
        // 编辑个人信息：头像、昵称、日期
        view.findViewById(com.velrivik.module_home.R.id.img).setOnClickListener(view17 -> {
            if (SharedHelper.getInstance().getVisitLoginType()) {
                ToastUtil.showToast(getString(R.string.请先登录));
            } else {
                openPersonalProfile();
            }
        });
        view.findViewById(com.velrivik.module_home.R.id.user_text).setOnClickListener(view18 -> {
            if (SharedHelper.getInstance().getVisitLoginType()) {
                ToastUtil.showToast(getString(R.string.请先登录));
            } else {
                openPersonalProfile();
            }
        });
        view.findViewById(com.velrivik.module_home.R.id.log_rlt).setOnClickListener(view19 -> {

        });

        if (SharedHelper.getInstance().getVisitLoginType()) {
            view.findViewById(com.velrivik.module_home.R.id.msg_img).setVisibility(View.GONE);
        }
        // 消息
        view.findViewById(com.velrivik.module_home.R.id.msg_img)
                .setOnClickListener(view110 ->aliARouter("/me/message"));

        loginButton = view.findViewById(com.velrivik.module_home.R.id.login_text);
        // 退出登录/登录
        loginButton.setOnClickListener(view111 ->
        {
            // The click runs on the main thread, so both alert calls execute inline through
            // runOnUiThread, and the alert is gone before the logout steps start.
            showAlert();

            dismissAlert();
            // 退出到登录页：断开蓝牙、发送事件、结束当前界面、清除保存的账号
            BleTool.getInstance().disConnectCurrent();
            // Screens subscribed to Constants.FinishHome can close themselves. The route to the
            // login page still opens after this activity finishes, because aliARouter sets up
            // ARouter with the application context.
            EventBus.getDefault().post(Constants.FinishHome);
            getActivity().finish();
            SharedHelper.getInstance().setAccount(null);

            aliARouter("/login/code");
        });
        // 昵称
        nickNameText = view.findViewById(com.velrivik.module_home.R.id.user_text);
        avatarImage = view.findViewById(com.velrivik.module_home.R.id.img);
        lastDateText = view.findViewById(com.velrivik.module_home.R.id.last_date_text);
        // Fetched once each time the view is created; onResume does not refresh this label.
        getLastDate();
    }

    public void getLastDate() {
        if (SharedHelper.getInstance().getVisitLoginType()){
            // Visitors get a fixed not-logged-in label and no request is sent.
            lastDateText.setText("未登录");
        }else {
            new HttpManager().getLastDate(CommonIntResponse.class, new HttpManager.CommonCallBack<CommonIntResponse>() {
                @Override
                public void onResponse(CommonIntResponse response) {
                    // Unsuccessful responses and failures leave the label unchanged.
                    if (response.success){
                        mainHandler.post(() ->{
                            // The answer may come after the user has left the screen.
                            if (!isAdded()) {
                                return;
                            }
                            // Example: a data value of 3 replaces the xx placeholder in the string
                            // with 3; zero or a negative count clears the label.
                            if (response.data>0){
                                lastDateText.setText(getString(R.string.距离上次护理xx天).replace("xx",response.data+""));
                            }else {
                                lastDateText.setText("");
                            }
                        });

                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so the button matches the current login mode after returning
        // from other screens.
        if (SharedHelper.getInstance().getVisitLoginType()){
            loginButton.setVisibility(View.VISIBLE);
        }else {
            loginButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setIocn(String iconUrl) {
        mainHandler.post(() -> {
            if (!isAdded()) {
                return;
            }
            // An empty URL falls back to the default avatar; otherwise Glide, bound to the
            // activity, loads the image into the avatar view.
            if (StringUtils.isEmpty(iconUrl)) {
                avatarImage.setImageResource(R.drawable.pic_default_avatar);
            } else {
                glideRequest = Glide.with(getActivity());
                glideRequest.load(iconUrl).into(avatarImage);
            }
        });
    }

    public void setNickName(String nickStr) {
        mainHandler.post(() -> {
            if (!isAdded()) {
                return;
            }
            // In visitor mode the argument is ignored and the stored account is shown if there is
            // one; an empty account leaves the current text as it is. A logged-in user with an
            // empty nickname sees the not-filled-in string.
            if (SharedHelper.getInstance().getVisitLoginType()){
                if (!StringUtils.isEmpty(SharedHelper.getInstance().getAccount())){
                    nickNameText.setText(SharedHelper.getInstance().getAccount());
                }
            }else {
                if (StringUtils.isEmpty(nickStr)) {
                    nickNameText.setText(getString(R.string.未填写));
                } else {
                    nickNameText.setText(nickStr);
                }
            }


        });
    }
}
