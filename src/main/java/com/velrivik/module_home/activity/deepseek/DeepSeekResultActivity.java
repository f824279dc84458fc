/*
 * Shows a question and streams its answer in two parts: a collapsible "thinking" text in
 * sikaoingText and the recommended result in resultText. onCreate injects searchText, registers
 * the activity with ActivityManager, builds the views and listeners, and starts an SSE stream for
 * searchText. Chunks are buffered until one contains "<br>". The text before the first "<br>"
 * becomes the heading in sikaoText, and the rest goes into the thinking text. After that, "<br>"
 * becomes a newline and each chunk is routed by event name. onDestroy sets stopped before stopping
 * the stream, which drops late chunks and suppresses the error prompt. An EventBus HeadType
 * message closes every tracked activity when the head type is 2.
 */
package com.velrivik.module_home.activity.deepseek;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tb.library_base.base.BaseAlertActivity;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.ActivityManager;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.StringUtils;
import com.tb.library_base.tool.ble.DataTool;
import com.tb.library_base.tool.http.HttpErrorUtil;
import com.velrivik.module_home.R;
import com.velrivik.module_home.tool.SSEHelper;
import com.velrivik.module_home.view.DSTextView;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/home/deepseek_result")
public class DeepSeekResultActivity extends BaseAlertActivity {
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Filled from the "searchText" intent extra by ARouter injection; stays "" without it.
     */
    @Autowired public String searchText = "";
    public TextView questionText;
    public TextView sikaoText;
    public DSTextView sikaoingText;
    public DSTextView resultText;
    public View line;

    public ScrollView scrollView;
    /**
     * Nothing shown here changes it, so every routed chunk scrolls the view to the bottom.
     */
    public boolean autoScroll = true; // 控制是否自动滚动

    /**
     * True while the thinking text and its side line are expanded.
     */
    private boolean openFlag = true;
    private void initListener() {
        sikaoText.setOnClickListener(v -> {
            // Flips visibility of the thinking text and its line together, then updates the arrow
            // icon to match.
            openFlag = !openFlag;
            sikaoingText.setVisibility(openFlag?View.VISIBLE:View.GONE);
            line.setVisibility(openFlag?View.VISIBLE:View.GONE);
            relaodSikaoText();
        });
        // Closes through ActivityManager, which tracks this activity since onCreate.
        findViewById(R.id.left_rlt).setOnClickListener(v-> ActivityManager.getInstance().finishCurrent(this));

        findViewById(R.id.zixun_btn).setOnClickListener(v ->{
            ActivityManager.getInstance().finishCurrent(this);
            // Posts ReZiXun after closing; DeepSeekSearchActivity clears its input when it
            // receives that value.
            EventBus.getDefault().post(Constants.ReZiXun);
        });

        findViewById(R.id.bottom_btn).setOnClickListener(v ->{
            ActivityManager.getInstance().finishAll();
        });

        // EventBus rejects registering the same subscriber twice, hence the check.
        if(!EventBus.getDefault().isRegistered(this)){
            //未注册时注册事件
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Set in onDestroy and read by the stream callbacks to ignore data and errors after teardown.
     */
    public boolean stopped = false; // 用于标记流是否已停止
    private SSEHelper sseHelper;
    public boolean firstLineParsed = false;  // 第一行是否已解析
    /**
     * Collects chunks until the first "<br>" arrives, then is split once.
     */
    public String headBuffer = "";    // 第一行缓冲区
    private void initView() {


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


        sikaoText = findViewById(R.id.sikao_text);
        sikaoingText = findViewById(R.id.sikaoing_text);
        line = findViewById(R.id.line);
        resultText = findViewById(R.id.result_text);
        scrollView = findViewById(R.id.scrollView);
        questionText = findViewById(R.id.question_text);
        // Needs searchText already injected, which onCreate does before calling initView.
        questionText.setText(searchText);


    }

    private void relaodSikaoText() {
        // The arrow appears only once thinking text exists: up when expanded, down when collapsed.
        if(!StringUtils.isEmpty(sikaoingText.getText().toString())){
            sikaoText.setCompoundDrawablesWithIntrinsicBounds(0,0,openFlag? com.tb.library_base.R.drawable.deepseek_up:com.tb.library_base.R.drawable.deepseek_down,0);
        }
    }
    private void reloadLineHeight(){
        // getHeight gives the last laid-out height, so callers run this after the appended chunk
        // has been laid out.
        int height = sikaoingText.getHeight();
            ViewGroup.LayoutParams lineLayoutParams = line.getLayoutParams();
            // Sizes the side line to the thinking text's height so the two stay the same length.
            lineLayoutParams.height = height;
            line.setLayoutParams(lineLayoutParams);
    }

    // 随机字符串生成方法
    public String generateRandomString(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            int index = random.nextInt(CHARACTERS.length());
            sb.append(CHARACTERS.charAt(index));
        }
        return sb.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deepseek_result);
        // Must run before initView and startSSE, or both would see the default empty searchText.
        ARouter.getInstance().inject(this);
        // Registration lets the back, consult and bottom buttons close it through ActivityManager.
        ActivityManager.getInstance().addActivity(this);
        initView();
        initListener();

        sseHelper = new SSEHelper();
        sseHelper.startSSE(searchText, generateRandomString(10), new SSEHelper.SSEListener() {
            @Override
            public void onDataReceived(String data, String eventName) {
                // Drops chunks that arrive after onDestroy has set stopped.
                if (stopped) return;
                MyLog.http("data:" + data + "\n" + "event:" + eventName);
                runOnUiThread(() -> {
                    // ====== 第一行解析 ======
                    if (!firstLineParsed) {
                        // For example, chunks "Plan" then "A<br>Step 1" give headBuffer
                        // "PlanA<br>Step 1", so the heading becomes "PlanA" and "Step 1" is
                        // appended to the thinking text.
                        headBuffer += data;
                        if (data.contains("<br>")) {
                            firstLineParsed = true;
                            String[] split = headBuffer.split("<br>");
                            sikaoText.setText(split[0]);
                            // split drops trailing empty strings, so "Title<br>" yields one
                            // element and nothing is appended.
                            if(split.length>1){
                                for(int i = 1;i<split.length;i++){
                                    sikaoingText.appendContent(split[i]);
                                }
                            }

                        }
                        // Header chunks end here whatever their event name, so they are never
                        // routed or scrolled.
                        return;
                    }
                    // Refreshed on each chunk because the thinking text may have just become
                    // non-empty.
                    relaodSikaoText();
                    String text = data.replace("<br>","\n");
                    if (eventName.equals("chatStreamHelper")) {
                        sikaoingText.appendContent(text);
                        // Posted so the height is read after the new text has been laid out.
                        sikaoingText.post(() -> reloadLineHeight());
                    }
                    // Chunks with any other event name are not displayed.
                    if (eventName.equals("recommendedHelper")) {
                        resultText.appendContent(text);
                    }

                    if (autoScroll) {
                        // Posted so the scroll happens after the appended text has been laid out.
                        scrollView.post(() -> {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        });
                    }
                });
            }
            @Override
            public void onError(Exception e) {
                MyLog.http("onError" + e.getMessage());
                // A stream cancelled by onDestroy also ends here.
                if (!stopped) {
                    HttpErrorUtil.detailFailure(Constants.Service_exception);
                }
            }

        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Must precede stopSSE so callbacks triggered by the stop see the flag.
        stopped = true;
        sseHelper.stopSSE();


    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Object msg) {
        // Only Integer messages are considered; HeadType with head type 2 finishes every activity
        // ActivityManager tracks.
        if (msg.getClass().equals(Integer.class)){
            if (msg.equals(Constants.HeadType)) {
                if (DataTool.instance().getHeadType()==2){
                    ActivityManager.getInstance().finishAll();
                }
            }
        }
    }

}
