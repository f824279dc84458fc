/*
 * Entry screen for a question of up to 100 characters that opens the streamed-answer screen. The
 * activity is its own TextWatcher, and every text callback recomputes whether the submit button is
 * enabled; onTextChanged also updates the "n/100" counter. Tapping the button navigates to
 * "/home/deepseek_result" with the current text as the "searchText" extra. Over EventBus, a
 * ReZiXun message clears the input, which is posted when the answer screen's consult button is
 * tapped. A HeadType message closes every tracked activity when the head type is 2.
 */
package com.velrivik.module_home.activity.deepseek;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tb.library_base.base.BaseAlertActivity;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.ActivityManager;
import com.tb.library_base.tool.ble.DataTool;
import com.velrivik.module_home.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/home/deepseek_Search")
public class DeepSeekSearchActivity extends BaseAlertActivity implements TextWatcher, View.OnFocusChangeListener {

    public EditText editText;
    public Button bottomBtn;
    public TextView numberText;

    private void initListener() {

        findViewById(R.id.bottom_btn).setOnClickListener(v ->{
            // The result screen reads this "searchText" extra into its searchText field through
            // ARouter injection; the screen stays open underneath.
            ARouter.getInstance().build("/home/deepseek_result")
                    .withString("searchText", editText.getText().toString())
                    .navigation();
        });

        // Guarded because EventBus rejects a second registration of the same subscriber.
        if(!EventBus.getDefault().isRegistered(this)){
            //未注册时注册事件
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Any non-empty text enables the button, including a single space; empty text greys it out and
     * disables it.
     */
    public void bottomBtnEnable(){
        String content = editText.getText().toString();
        if(content.length()==0){
            disEnableBottomBtn();
        }else {
            enableBottomBtn();
        }
    }

    public void disEnableBottomBtn(){
        bottomBtn.setBackground(getDrawable(com.tb.library_base.R.drawable.login_dis_btn));
        bottomBtn.setEnabled(false);
    }
    public void enableBottomBtn(){
        bottomBtn.setBackground(getDrawable(com.tb.library_base.R.drawable.login_btn));
        bottomBtn.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deepseek_search);
        // Lets ActivityManager.finishAll close this screen together with the answer screen.
        ActivityManager.getInstance().addActivity(this);
        editText = findViewById(R.id.edit_text);
        bottomBtn = findViewById(R.id.bottom_btn);
        numberText = findViewById(R.id.number_text);
        // Sets the initial state before any typing: the field starts empty, so the button starts
        // disabled.
        bottomBtnEnable();
        // This activity receives all three text callbacks below.
        editText.addTextChangedListener(this);
        // Closes with finish() directly rather than through ActivityManager.
        findViewById(R.id.left_rlt).setOnClickListener(this::backClick);
        // The length filter blocks input past 100 characters, so the counter tops out at
        // "100/100".
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.hide();
        }

        // 设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 设置状态为白色
        getWindow().setStatusBarColor(getResources().getColor(com.tb.library_base.R.color.white)); // 设置状态栏颜色
        // 设置状态栏文字为深色（黑色）
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Runs last, after every view it uses has been looked up.
        initListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initListener so the bus drops its reference to this
        // activity.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // beforeTextChanged sees the old text, while this and afterTextChanged see the new text,
        // so the final state follows the new content.
        bottomBtnEnable();
        // Counts the whole field, e.g. "12/100" after typing twelve characters.
        numberText.setText(editText.getText().toString().length()+"/100");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Object msg) {
        if (msg.getClass().equals(Integer.class)){
            if (msg.equals(Constants.ReZiXun)) {
                // Clearing the text fires the watcher, so the button disables and the counter
                // shows "0/100".
                editText.setText("");
            }else if (msg.equals(Constants.HeadType)) {
                if (DataTool.instance().getHeadType()==2){
                    ActivityManager.getInstance().finishAll();
                }
            }
        }

    }


    private void backClick(View v) {
        finish();
    }



    @Override
    public void afterTextChanged(Editable s) {
        bottomBtnEnable();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        bottomBtnEnable();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        bottomBtnEnable();
    }


}
