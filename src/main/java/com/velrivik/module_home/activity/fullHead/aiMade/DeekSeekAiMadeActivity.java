/*
 * Builds a care-plan request from three symptom answers and an optional supplement, then streams
 * the AI reply over SSE into the screen. onCreate injects the router extras, joins them into
 * questionSummary, binds views and listeners, serializes an AiMadeMain request and starts the
 * stream. Chunks before the first "<br>" are buffered to form the thinking header. Later chunks
 * are routed by event name, either into the text views or into the model fields. The bottom button
 * passes those fields to the start screen once modelProtocol has arrived, and onDestroy sets
 * stopped so late callbacks are dropped.
 */
package com.velrivik.module_home.activity.fullHead.aiMade;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.tb.library_base.base.BaseActivity;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.ActivityManager;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.StringUtils;
import com.tb.library_base.tool.ToastUtil;
import com.tb.library_base.tool.http.HttpErrorUtil;
import com.velrivik.module_home.R;
import com.velrivik.module_home.bean.param.AIMadeModelParam;
import com.velrivik.module_home.bean.param.AiMadeMain;
import com.velrivik.module_home.tool.SSEHelper;
import com.velrivik.module_home.view.DSTextView;

import java.util.ArrayList;
import java.util.Random;

@Route(path = "/home/fullHead/aimade/deepseek")
public class DeekSeekAiMadeActivity extends BaseActivity {

    /**
     * Whether the thinking text is expanded; it starts expanded and each tap on sikaoText flips
     * it.
     */
    private boolean openFlag = true;
    /**
     * Any value injected from "searchText" is replaced in onCreate by the joined symptom answers.
     */
    @Autowired
    public String questionSummary = "";

    @Autowired
    public String symptomOne;
    @Autowired
    public String symptomTwo;
    @Autowired
    public String symptomThree;
    @Autowired
    public String supplementText;
    /**
     * While true, every chunk handled after the header scrolls the page to the bottom.
     */
    public boolean autoScroll = true;
    /**
     * Set in onDestroy; both stream callbacks return early once it is true.
     */
    public boolean stopped = false;
    public TextView sikaoText;
    public TextView questionText;
    public DSTextView resultText;
    public DSTextView sikaoingText;
    public TextView recommendText;
    public ScrollView scrollView;
    public Button bottomButton;
    public View dividerLine;
    /**
     * Stays false until a chunk containing "<br>" arrives; until then chunks are only collected in
     * pendingText.
     */
    public boolean contentStarted = false;
    public String pendingText = "";

    /**
     * The model fields hold the latest value of the stream event with the same name and are
     * forwarded as string extras by the bottom button.
     */
    public String modelChild;
    public String modelDescription;
    public String modelDuration;
    public String modelLogic;
    public String modelTechnology;
    public String modelProtocol;
    private SSEHelper sseHelper;


    private void initListener() {
        sikaoText.setOnClickListener(v -> {
            openFlag = !openFlag;
            sikaoingText.setVisibility(openFlag ? View.VISIBLE : View.GONE);
            dividerLine.setVisibility(!openFlag ? View.GONE : View.VISIBLE);
            relaodSikaoText();
        });

        findViewById(R.id.zixun_btn).setOnClickListener(v -> ActivityManager.getInstance().finishCurrent(this));

        bottomButton.setOnClickListener(v -> {
            // modelProtocol acts as the readiness check; until that event arrives the button only
            // shows a please-wait toast.
            if (StringUtils.isEmpty(modelProtocol)) {
                ToastUtil.showToast("正在分析，请稍后");
                return;
            }
            MyLog.http("modelProtocol:" + modelProtocol);
            ARouter.getInstance().build("/home/fullHead/aimade/start")
                    .withString("modelChild", modelChild)
                    .withString("modelDescription", modelDescription)
                    .withString("modelDuration", modelDuration)
                    .withString("modelLogic", modelLogic)
                    .withString("modelTechnology", modelTechnology)
                    .withString("modelProtocol", modelProtocol)
                    .navigation();
        });
    }

    private void initView() {
        sikaoText = findViewById(R.id.sikao_text);
        sikaoingText = findViewById(R.id.sikaoing_text);
        dividerLine = findViewById(R.id.line);
        resultText = findViewById(R.id.result_text);
        scrollView = findViewById(R.id.scrollView);
        questionText = findViewById(R.id.question_text);
        // Runs after onCreate has rebuilt questionSummary, so the question line shows the joined
        // answers.
        questionText.setText(questionSummary);
        recommendText = findViewById(R.id.recomend_text);
        bottomButton = findViewById(R.id.bottom_btn);
    }

    private void relaodSikaoText() {
        // The arrow is set only once thinking text exists: up while expanded, down while
        // collapsed; with empty text the drawables are left unchanged.
        if (!StringUtils.isEmpty(sikaoingText.getText().toString())) {
            sikaoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, openFlag ? com.tb.library_base.R.drawable.deepseek_up : com.tb.library_base.R.drawable.deepseek_down, 0);
        }
    }

    /**
     * Matches the divider to the thinking text. getHeight reports the size from the last layout
     * pass, so callers run this after the new text has been laid out.
     */
    private void reloadLineHeight() {
        int measuredHeight = sikaoingText.getHeight();
        ViewGroup.LayoutParams layoutParams = dividerLine.getLayoutParams();
        layoutParams.height = measuredHeight;
        dividerLine.setLayoutParams(layoutParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_deepseek_ai_made);
        setTitle("推荐护理方案");
        // Injection must run before the summary and request are built, because both read the
        // symptom fields.
        ARouter.getInstance().inject(this);
        ActivityManager.getInstance().addActivity(this);
        // For answers "A", "B", "C" this gives "A、B、C"; with supplement "D" it becomes "A、B、C、D".
        questionSummary = symptomOne + "、" + symptomTwo + "、" + symptomThree;
        if (!StringUtils.isEmpty(supplementText)) {
            questionSummary += "、" + supplementText;
        }
        initView();
        initListener();
        // Each answer is wrapped in its own param with a fixed category label and a one-item list,
        // in the order skin assessment, age, and most-wanted improvement, with the supplementary
        // question added last only when present.
        AIMadeModelParam modelParamOne = new AIMadeModelParam();
        modelParamOne.modelPattern = "皮肤评估";
        ArrayList<String> modelPatternListOne = new ArrayList<>();
        modelPatternListOne.add(symptomOne);
        modelParamOne.modelChildList = modelPatternListOne;
        AIMadeModelParam modelParamTwo = new AIMadeModelParam();
        modelParamTwo.modelPattern = "年龄";
        ArrayList<String> modelPatternListTwo = new ArrayList<>();
        modelPatternListTwo.add(symptomTwo);
        modelParamTwo.modelChildList = modelPatternListTwo;
        AIMadeModelParam modelParamThree = new AIMadeModelParam();
        modelParamThree.modelPattern = "最近最想改善的问题";
        ArrayList<String> modelPatternListThree = new ArrayList<>();
        modelPatternListThree.add(symptomThree);
        modelParamThree.modelChildList = modelPatternListThree;
        AiMadeMain unifiedRequest = new AiMadeMain();
        // Long.parseLong throws NumberFormatException if the stored uid is not a decimal number,
        // which aborts onCreate.
        unifiedRequest.uid = Long.parseLong(SharedHelper.getInstance().getUid());
        // A fresh 10-character chatId is generated on each screen creation.
        unifiedRequest.chatId = generateRandomString(10);
        unifiedRequest.aiCustomizeModeParams = new ArrayList<>();
        unifiedRequest.aiCustomizeModeParams.add(modelParamOne);
        unifiedRequest.aiCustomizeModeParams.add(modelParamTwo);
        unifiedRequest.aiCustomizeModeParams.add(modelParamThree);
        if (!StringUtils.isEmpty(supplementText)) {
            AIMadeModelParam modelParamFour = new AIMadeModelParam();
            modelParamFour.modelPattern = "问题补充";
            ArrayList<String> modelPatternListFour = new ArrayList<>();
            modelPatternListFour.add(supplementText);
            modelParamFour.modelChildList = modelPatternListFour;
            unifiedRequest.aiCustomizeModeParams.add(modelParamFour);
        }

        sseHelper = new SSEHelper();
        String json = new Gson().toJson(unifiedRequest);
        sseHelper.startAiMadeSSE(json, new SSEHelper.SSEListener() {
            @Override
            public void onDataReceived(String data, String eventName) {
                if (stopped) {
                    return;
                }
                MyLog.http("data:" + data + "\nevent:" + eventName);
                // View changes are posted with runOnUiThread so they run on the main thread
                // whatever thread delivers the chunk.
                runOnUiThread(() -> {
                    // Example: chunks "Head" then "er<br>one<br>two" give pendingText
                    // "Header<br>one<br>two". "Header" becomes the sikaoText label, and "one" and
                    // "two" are appended to the thinking text with no separator. The split drops
                    // trailing empty parts, so "Header<br>" appends nothing.
                    if (!contentStarted) {
                        pendingText += data;
                        if (data.contains("<br>")) {
                            contentStarted = true;
                            String[] parts = pendingText.split("<br>");
                            sikaoText.setText(parts[0]);
                            if (parts.length > 1) {
                                for (int i = 1; i < parts.length; i++) {
                                    sikaoingText.appendContent(parts[i]);
                                }
                            }
                        }
                        // Chunks in the header phase, including the one that ends it, are not
                        // routed by event name.
                        return;
                    }
                    refreshSikaoArrow(DeekSeekAiMadeActivity.this);
                    // Only appended text gets "<br>" turned into newlines; recommendText and the
                    // model fields keep the raw data.
                    String message = data.replace("<br>", "\n");
                    if (eventName.equals("chatStreamModel")) {
                        sikaoingText.appendContent(message);
                        // Posted so the height is read after the appended text has been laid out.
                        sikaoingText.post(() -> syncLineHeight(DeekSeekAiMadeActivity.this));
                    } else if (eventName.equals("recommendedModel")) {
                        // The recommendation is replaced by each event, while the description is
                        // appended chunk by chunk.
                        recommendText.setText(data);
                    } else if (eventName.equals("recommendedDescription")) {
                        resultText.appendContent(message);
                    } else if (eventName.equals("modelDuration")) {
                        // Each of these events overwrites its field rather than appending.
                        modelDuration = data;
                    } else if (eventName.equals("modelChild")) {
                        modelChild = data;
                    } else if (eventName.equals("modelDescription")) {
                        modelDescription = data;
                    } else if (eventName.equals("modelLogic")) {
                        modelLogic = data;
                    } else if (eventName.equals("modelTechnology")) {
                        modelTechnology = data;
                    } else if (eventName.equals("modelProtocol")) {
                        MyLog.http("收到协议数据");
                        // Once set, the bottom button navigates to the start screen.
                        modelProtocol = data;
                    }
                    // Posting the scroll lets it run after the new content is laid out, so it
                    // reaches the true bottom.
                    if (autoScroll) {
                        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // A stream cancelled by onDestroy also ends here.
                if (stopped) {
                    return;
                }
                // Any stream error while the screen is active shows the generic service failure.
                HttpErrorUtil.detailFailure(Constants.Service_exception);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopped is set before stopSSE so the error raised by cancelling the stream is ignored.
        stopped = true;
        sseHelper.stopSSE();
    }

    /**
     * Forwards to relaodSikaoText so the stream callback can refresh the arrow.
     */
    public static void refreshSikaoArrow(DeekSeekAiMadeActivity activity) {
        activity.relaodSikaoText();
    }

    /**
     * Forwards to reloadLineHeight; the stream callback posts it after appending thinking text.
     */
    public static void syncLineHeight(DeekSeekAiMadeActivity activity) {
        activity.reloadLineHeight();
    }

    /**
     * The pool has 62 characters: upper case, lower case and digits.
     */
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * Each character is drawn independently from CHARACTERS using a new Random, so a length of 10
     * gives 62^10 possible ids and a length of 0 returns an empty string.
     */
    public String generateRandomString(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            int index = random.nextInt(CHARACTERS.length());
            sb.append(CHARACTERS.charAt(index));
        }
        return sb.toString();
    }


}
