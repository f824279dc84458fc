/*
 * A base screen that wraps each subclass page in a shared frame with a navigation bar. onCreate
 * inflates the frame, caches its views in public fields, and forces portrait with a white, light
 * status bar. Subclasses then inflate their own layout into the content area and adjust the title
 * and side controls through the setters. The loading dialog comes from BaseAlertActivity and is
 * closed on destroy.
 */
package com.tb.library_base.base;

import android.app.Service;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tb.library_base.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends BaseAlertActivity {

    public LinearLayout baseLayout;
    public RelativeLayout contentLayout;
    public RelativeLayout navigation_bar,left_rlt,rightRlt;
    public ImageView backImage;
    public TextView title_text,leftText,right_text;
    public ImageView right_imageview;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame must be set before the findViewById calls below, and setContentLayout needs
        // the contentLayout found here, so subclasses call it only after super.onCreate.
        setContentView(R.layout.activity_base);
        baseLayout = findViewById(R.id.activity_base);
        contentLayout = findViewById(R.id.base_content);
        navigation_bar = findViewById(R.id.navigation_bar);
        backImage = findViewById(R.id.back_imageView);
        title_text = findViewById(R.id.title_text);
        leftText = findViewById(R.id.left_text);
        right_text = findViewById(R.id.right_text);
        right_imageview = findViewById(R.id.right_imageview);
        rightRlt = findViewById(R.id.right_rlt);
        left_rlt = findViewById(R.id.left_rlt);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        getWindow().setStatusBarColor(this.getResources().getColor(R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//布局延伸到状态栏，状态栏中字体的颜色为黑色
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A loading dialog still showing is closed with its timeout timer.
        dismissAlert();
        EventBus.getDefault().unregister(this); // 解除注册
    }


    /**
     * Inflates with no parent, so the page root's own layout params are dropped and replaced by
     * MATCH_PARENT on both sides; each call adds another child rather than replacing earlier ones.
     */
    public void setContentLayout(int layoutId) {
        LayoutInflater li = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(layoutId,null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(v,params);
    }

    public void setTitle(String title){
        title_text.setText(title);
    }
    /**
     * Switches the left side from the back arrow to text; the arrow becomes INVISIBLE, not GONE,
     * so it keeps its space, and a later setLeftImg shows it again without hiding the text.
     */
    public void setBackText(String text){
        leftText.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.INVISIBLE);
        leftText.setText(text);
    }
    /**
     * Mirrors setBackText on the right side, hiding the right image but keeping its space.
     */
    public void setRightText(String text){
        right_text.setText( text);
        right_text.setVisibility(View.VISIBLE);
        right_imageview.setVisibility(View.INVISIBLE);
    }
    public void setLeftImg(int imgRes){
        backImage.setVisibility(View.VISIBLE);
        backImage.setImageResource(imgRes);
    }
    public void setRightImg(int imgRes){
        right_imageview.setVisibility(View.VISIBLE);
        right_imageview.setImageResource(imgRes);
    }

    /**
     * The default back action closes the screen; subclasses can override it.
     */
    public void backClick(View v)  {
        finish();
    }

    /**
     * Does nothing by default; subclasses override it to handle the right control.
     */
    public void rightClick(View v){}

    /**
     * Main-thread EventBus subscriber that accepts any event object; it is empty here so that
     * subclasses can override it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Object msgevent) {

    }
}
