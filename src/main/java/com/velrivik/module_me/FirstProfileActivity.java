/*
 * Intro screen that opens the personal profile route with isFirst set to true when the bottom
 * button is tapped, and clears Constants.isHomeToProfile when its left button is used to go back.
 */
package com.velrivik.module_me;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tb.library_base.base.BaseActivity;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.ActivityManager;

@Route(path = "/me/firstProfile")
public class FirstProfileActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_first_profile);
        setLeftImg(com.tb.library_base.R.mipmap.ic_close);
        getWindow().setStatusBarColor(getResources().getColor(com.tb.library_base.R.color.white));
        // Registered with ActivityManager so that a later finishAll from the profile screen also
        // closes this one.
        ActivityManager.getInstance().addActivity(this);
        findViewById(R.id.bottom_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ARouter.getInstance().build("/me/personalProfile").withBoolean("isFirst", true).navigation();
            }
        });
        setTitle("");
    }


    /**
     * 左侧按钮
     */
    @Override
    public void backClick(View view) {
        super.backClick(view);
        // The flag is reset after the base class has handled the back click.
        Constants.isHomeToProfile = false;
    }
}
