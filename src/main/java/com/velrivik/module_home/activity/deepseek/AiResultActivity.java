/*
 * Shows a streamed answer to a fixed question and keeps the view pinned to the bottom only while
 * the user is already there. onCreate builds the views and adds a scroll listener that recomputes
 * autoScroll on every scroll change. It then starts an SSE stream whose callbacks switch to the UI
 * thread, append "chatStream" chunks to resultView and scroll down when autoScroll is set.
 * onDestroy stops the stream. startTypeAnimation is a separate typewriter path that reveals a
 * given string one character every 50 ms through the main-thread handler.
 */
package com.velrivik.module_home.activity.deepseek;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ScrollView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tb.library_base.base.BaseActivity;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.http.HttpErrorUtil;
import com.velrivik.module_home.R;
import com.velrivik.module_home.tool.SSEHelper;
import com.velrivik.module_home.view.DeepSeekTextView;

import java.util.Random;

@Route(path = "/home/ai_result")
public class AiResultActivity extends BaseActivity {

    public ScrollView scrollView;
    public DeepSeekTextView resultView;
    /**
     * Starts false, so new text is not followed until the scroll listener sees the bottom reached.
     */
    public boolean autoScroll = false;
    /**
     * Bound to the main looper so typeRunnable can touch the views directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public String text;
    /**
     * Index of the next character of text to reveal; startTypeAnimation resets it to 0.
     */
    private int currentIndex = 0;
    private SSEHelper sseHelper;
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private void initView() {
        scrollView = findViewById(R.id.scrollView);
        resultView = findViewById(R.id.textView);
        resultView.appendContent("");
    }

    // 随机字符串生成方法
    public String generateRandomString(int length) {
        // nextInt(62) picks 0..61, so each of the length characters is a letter or digit; length
        // 10 yields a 10-character string.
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
        setContentLayout(R.layout.activity_ai_result);
        setTitle("推荐护理方案");
        initView();
        // 添加滚动监听器
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            int scrollY = scrollView.getScrollY();
            // The single child's height is the full content height; for example, content 2000 px,
            // viewport 800 px and scrollY 1200 gives 1200 + 800 >= 2000, so autoScroll becomes
            // true.
            int height = scrollView.getChildAt(0).getHeight();

            // 判断是否滚动到底部
            if (scrollY + scrollView.getHeight() >= height) {
                autoScroll = true;
            } else {
                autoScroll = false;
            }
        });

        sseHelper = new SSEHelper();
        // Sends a fixed question and a fresh random 10-character string as the second argument.
        sseHelper.startSSE("长痘痘了怎么办", generateRandomString(10), new SSEHelper.SSEListener() {
            @Override
            public void onDataReceived(String data, String type) {
                // Views are only changed on the UI thread, so each chunk is posted there first.
                runOnUiThread(() -> {
                    // Chunks of any other type are not shown, but they still trigger the scroll
                    // below.
                    if (type.equals("chatStream")) {
                        resultView.appendContent(data);
                    }
                    if (autoScroll) {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
            @Override
            public void onError(Exception e) {
                MyLog.http("onError" + e.getMessage());
                // A stream cancelled by onDestroy also ends here.
                if (!isDestroyed()) {
                    HttpErrorUtil.detailFailure(Constants.Service_exception);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so isDestroyed() is already true when the cancellation
        // reaches onError.
        sseHelper.stopSSE();
    }

    /**
     * Replaces the text and restarts from its first character; the runnable reads both fields each
     * time it runs.
     */
    public void startTypeAnimation(String text) {
        this.text = text;
        currentIndex = 0;
        handler.post(typeRunnable);

    }

    // 定义 Runnable 用于逐字显示文本
    private Runnable typeRunnable = new Runnable() {
        @Override
        public void run() {
            // When the index reaches the length, nothing is rescheduled and the chain ends.
            if (currentIndex < text.length()) {
                // Appends one UTF-16 unit per step.
                resultView.append(text.substring(currentIndex, currentIndex + 1));
                currentIndex++;
                // Reschedules itself every 50 ms, so a 100-character text takes about 5 seconds.
                handler.postDelayed(this, 50); // 每个字显示的间隔时间
                if (autoScroll) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }

            }
        }
    };

}
