/*
 * Builds the tutorial page: it sets the layout and title, then hands the base class's initWebView
 * the URL from CommonUtil.videoUrl(). The bottom button opens DeviceMainActivity and closes this
 * page. Each tap on the choose image flips its selected state. The new state is then written
 * through SharedHelper.setAccountDismissGuide and shown by swapping the image's background
 * drawable, so the stored flag, selection and picture stay in step.
 */
package com.velrivik.moduledevice.activity.device;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tb.library_base.R;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.SharedHelper;
import com.velrivik.moduledevice.activity.DeviceMainActivity;

/**
 * 新手教程页面
 */
@Route(path = "/aidevice/newlearn")
public class NewLearningActivity extends MediaBaseActivity {

    public RelativeLayout bottomLayout;
    /**
     * Its selected state is the source of truth for both the stored flag and the background
     * drawable chosen in the click listener.
     */
    public ImageView chooseImg;


    /**
     * Only the portrait case is singled out, and it adds nothing beyond the superclass handling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                //竖屏
                break;
            default:
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(com.velrivik.moduledevice.R.layout.activity_new_learning);
        setTitle(getString(R.string.新手教程));


        bottomLayout = findViewById(com.velrivik.moduledevice.R.id.bottom_layout);

        Button bottomBtn = findViewById(com.velrivik.moduledevice.R.id.bottom_btn);
        // finish() after starting the next screen removes this page from the back stack, so Back
        // from DeviceMainActivity does not return here.
        bottomBtn.setOnClickListener(v -> {
            toActvity(DeviceMainActivity.class);
            finish();
        });


        chooseImg = findViewById(com.velrivik.moduledevice.R.id.choose_img);
        chooseImg.setOnClickListener(v -> {

            // The state is flipped first and the branch reads the new value, so a tap on an
            // unselected image stores true and shows the selected drawable.
            chooseImg.setSelected(!chooseImg.isSelected());
            if (!chooseImg.isSelected()) {
                SharedHelper.getInstance().setAccountDismissGuide(false);
                chooseBtnUnselected();
            } else {
                SharedHelper.getInstance().setAccountDismissGuide(true);
                chooseBtnSelected();
            }

        });


        initWebView(CommonUtil.videoUrl());

    }


    /**
     * Only the background is replaced, and the selected flag is left untouched, so callers must
     * keep the two consistent.
     */
    public void chooseBtnUnselected() {
        Drawable unSel = ContextCompat.getDrawable(this, R.drawable.ic_selector_black_unsel);
        chooseImg.setBackground(unSel);
    }

    public void chooseBtnSelected() {
        Drawable sel = ContextCompat.getDrawable(this, R.drawable.ic_selector_sel);
        chooseImg.setBackground(sel);

    }

}
