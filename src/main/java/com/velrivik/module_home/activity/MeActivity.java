/*
 * Shows the personal-center fragment on its own screen and fills it with the user's nickname and
 * avatar. It registers with ActivityManager, so HomeActivity's onStart closes it through
 * finishAll. Each onStart loads user info: it uses the cached Constants.userBean if set, or else
 * fetches it from the network. A fetch stores the result and may send a non-visitor with age 0 to
 * the first-profile page.
 */
package com.velrivik.module_home.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tb.library_base.base.BaseAlertActivity;
import com.tb.library_base.bean.response.UserResponseBean;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.ActivityManager;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.http.HttpManager;
import com.velrivik.module_home.R;
import com.velrivik.module_home.fragment.MyFragment;

@Route(path = "/main/me")
public class MeActivity extends BaseAlertActivity {
    private MyFragment myFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_me);
        ActivityManager.getInstance().addActivity(this);
        this.getWindow().setStatusBarColor(this.getResources().getColor(com.tb.library_base.R.color.white));
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // After a recreate the fragment manager has already restored the fragment into
        // content_view; that one is kept rather than a second added on top of it.
        myFragment = (MyFragment) getSupportFragmentManager().findFragmentById(R.id.content_view);
        if (myFragment == null) {
            myFragment = new MyFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_view, myFragment);
            transaction.show(myFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // There is no time throttle here. When no user is cached, every start sends a new request.
        userRequest();
    }

    //获取用户信息
    public void userRequest() {
        // Constants.userBean is global, so a user fetched here is also reused by HomeActivity's
        // next userRequest without another request.
        if (Constants.userBean != null) {
            MyLog.other("有用户数据");
            reloadUserInfo();
        } else {
            HttpManager http = new HttpManager();
            http.getUserMsg(UserResponseBean.class, new HttpManager.CommonCallBack<UserResponseBean>() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onResponse(UserResponseBean data) {
                    if (data.success) {
                        Constants.userBean = data.data;
                        MeActivity.refreshUserInfo(MeActivity.this);
                        if (!SharedHelper.getInstance().getVisitLoginType()) {
                            if (Constants.userBean.age == 0) {
                                if (Constants.isHomeToProfile) {
                                    aliARouter("/me/firstProfile");
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public static void refreshUserInfo(MeActivity activity) {
        activity.reloadUserInfo();
    }

    //重新设置UI用户信息
    private void reloadUserInfo() {
        // myFragment is always set in onCreate, either restored or newly added, before onStart
        // reaches this method.
        myFragment.setNickName(Constants.userBean.nickName);
        myFragment.setIocn(Constants.userBean.headImageUrl);
    }
}
