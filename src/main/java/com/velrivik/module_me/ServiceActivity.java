/*
 * Router-reachable screen at /me/service that only shows the activity_service layout under a white
 * status bar with a localized title.
 */
package com.velrivik.module_me;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tb.library_base.base.BaseActivity;

@Route(path = "/me/service")
public class ServiceActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_service);
        getWindow().setStatusBarColor(getResources().getColor(com.tb.library_base.R.color.white));
        setTitle(getString(com.tb.library_base.R.string.活动与客服));
    }

}
