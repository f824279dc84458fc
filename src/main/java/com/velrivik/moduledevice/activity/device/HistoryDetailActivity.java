/*
 * Shows one stored treatment report, fetched by the id in Constants.currentReportIndex. It draws
 * which face areas were treated on a figure and lists per-area details for the A or B head.
 * onCreate binds the views and the adapter and starts the request. On success the response decides
 * the hardware generation and then calls refreshReport, which calls reloadDetail. reloadDetail
 * sets the mode labels, fills the A and B energy totals through initDataList and picks which head
 * is shown first. The A/B buttons call initDataList again. The arrow button switches the list
 * panel between a short strip and the full screen.
 */
package com.velrivik.moduledevice.activity.device;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tb.library_base.base.BaseActivity;
import com.tb.library_base.base.BaseHolder;
import com.tb.library_base.base.MyBaseAdapter;
import com.tb.library_base.bean.reportDetail.OneDetail;
import com.tb.library_base.bean.reportDetail.PartDetail;
import com.tb.library_base.bean.reportDetail.ReportDetail;
import com.tb.library_base.bean.response.ReportDetailResponse;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.ActivityManager;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.StringUtils;
import com.tb.library_base.tool.http.HttpManager;
import com.velrivik.moduledevice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one report. All of its state lives in public fields that the inner holder and
 * adapter classes read directly.
 */
@Route(path = "/device/historydetail")
public class HistoryDetailActivity extends BaseActivity {

    public TextView modelText;
    public TextView partText;
    public ListView listView;
    /**
     * Created in onCreate over partDetails, so every change made to that list shows after
     * notifyDataSetChanged.
     */
    public MyBaseAdapter<PartDetail> adapter;

    /**
     * Backing list shared with the adapter. It holds the parts of the selected head, or one
     * placeholder row whose isEmpty flag is set.
     */
    public ArrayList<PartDetail> partDetails = new ArrayList<>();
    public RelativeLayout rootLayout;
    public ImageView arrowImage;
    public LinearLayout bottomLayout;
    /**
     * True while the panel is in its initial layout. The first arrow tap therefore calls
     * moveToTop, and each tap flips the flag.
     */
    public boolean isExpanded = true;

    public ImageView leftHeadImage;
    public ImageView rightHeadImage;
    public ImageView rightJointImage;
    public ImageView rightCheekImage;
    public ImageView rightTempleImage;
    public ImageView rightLowerJawImage;
    public ImageView middleLowerJawImage;
    public ImageView leftJointImage;
    public ImageView leftCheekImage;
    public ImageView leftTempleImage;
    public ImageView leftLowerJawImage;
    public Button aModelButton;
    public Button bModelButton;
    public TextView startTimeText;
    public TextView aTotalText;
    public TextView bTotalText;
    public TextView totalText;

    /**
     * Stays null until a successful response arrives, and initDataList and reloadDetail do nothing
     * while it is null.
     */
    public ReportDetail reportDetail;

    /**
     * Energy sums of the A and B heads, kept so that reloadDetail can add them into the overall
     * total.
     */
    public float aEnergy;
    public float bEnergy;
    public ImageView peopleBottomImage;
    public TextView levelTitleText;
    /**
     * Set by reloadDetail from the ultrasound mode. Row holders read it when they inflate, to
     * decide which columns to hide.
     */
    public boolean isAiMode = false;
    /**
     * Chooses the part-code-to-image mapping in initDataList and the part-name lookup in bindData.
     * It is set once, from the response's version strings.
     */
    public boolean isHighVersion = false;

    /**
     * Builds the screen, hides every part image and binds the adapter to the empty list before the
     * request starts. The first draw therefore shows no parts and no rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_history_detail);
        getWindow().setStatusBarColor(getResources().getColor(com.tb.library_base.R.color.white));
        navigation_bar.setBackgroundColor(ContextCompat.getColor(this, com.tb.library_base.R.color.white));
        setTitle(getString(com.tb.library_base.R.string.护理报告));
        setLeftImg(com.tb.library_base.R.mipmap.ic_close);
        initView();
        dismissAllPart();
        adapter = new MyAdapter(partDetails);
        listView.setAdapter(adapter);
        ActivityManager.getInstance().addActivity(this);
        // Shows a loading alert. Both callbacks dismiss it, on success and on failure alike.
        showAlert();
        HttpManager httpManager = new HttpManager();
        httpManager.getReportDetailFromId(Constants.currentReportIndex, ReportDetailResponse.class, new HttpManager.CommonCallBack<ReportDetailResponse>() {
            @Override
            public void onResponse(ReportDetailResponse reportDetailResponse) {
                dismissAlert();
                // The views and fields are updated inside runOnUiThread, so this work runs on the
                // main thread wherever the HTTP callback arrives.
                runOnUiThread(() -> {
                    if (reportDetailResponse.success) {
                        reportDetail = reportDetailResponse.data;
                        // Version check: the "V" or "v" prefix is stripped before comparing. The
                        // hardware version is tested against "0.0.7" first. Only when that test is
                        // false is the mac version tested against "1.0.16". An empty hardware
                        // version skips both tests and keeps isHighVersion false.
                        if (!StringUtils.isEmpty(reportDetail.hardwareVersion)) {
                            String hardwareVersion = reportDetail.hardwareVersion.replace("V", "").replace("v", "");
                            isHighVersion = CommonUtil.isHighVersion("0.0.7", hardwareVersion);
                            if (!isHighVersion && !StringUtils.isEmpty(reportDetail.macVersion)) {
                                String macVersion = reportDetail.macVersion.replace("V", "").replace("v", "");
                                isHighVersion = CommonUtil.isHighVersion("1.0.16", macVersion);
                            }
                        }
                        // On the newer generation, the right-head view is shown and the part
                        // images are switched to their alternate drawables. These run before
                        // refreshReport, so initDataList later shows only the areas that were
                        // treated.
                        if (isHighVersion) {
                            rightHeadImage.setVisibility(View.VISIBLE);
                            leftTempleImage.setVisibility(View.INVISIBLE);
                            rightTempleImage.setVisibility(View.INVISIBLE);
                            leftCheekImage.setVisibility(View.INVISIBLE);
                            rightCheekImage.setVisibility(View.INVISIBLE);

                            peopleBottomImage.setImageResource(com.tb.library_base.R.mipmap.people_bottom1);
                            leftHeadImage.setImageResource(com.tb.library_base.R.mipmap.zuoetou1);
                            leftCheekImage.setImageResource(com.tb.library_base.R.mipmap.zuoyanzhou_img1);
                            leftJointImage.setImageResource(com.tb.library_base.R.mipmap.zuolianjia_img1);
                            leftLowerJawImage.setImageResource(com.tb.library_base.R.mipmap.zuoxiaba_img1);
                            rightCheekImage.setImageResource(com.tb.library_base.R.mipmap.youyanzhou_img1);
                            rightJointImage.setImageResource(com.tb.library_base.R.mipmap.youlianjia_img1);
                            rightLowerJawImage.setImageResource(com.tb.library_base.R.mipmap.youxiaba_img1);

                            leftJointImage.setImageResource(com.tb.library_base.R.mipmap.zuoxinlianzhong);
                            rightJointImage.setImageResource(com.tb.library_base.R.mipmap.youxinlianzhong);
                        }
                        // Runs only when success is true. A response with success false leaves
                        // reportDetail null and the screen empty.
                        refreshReport(HistoryDetailActivity.this);
                    }
                });
            }

            @Override
            public void onFailure() {
                // On failure the alert is closed and nothing else changes. The A/B buttons then
                // return early because reportDetail is still null.
                dismissAlert();
            }
        });
    }


    /**
     * Looks up the views and wires the arrow and the A/B buttons. The A button starts selected to
     * match the first list that reloadDetail shows.
     */
    private void initView() {
        modelText = findViewById(R.id.model_text);
        partText = findViewById(R.id.part_text);
        listView = findViewById(R.id.list_view);
        rootLayout = findViewById(R.id.rlt);
        arrowImage = findViewById(R.id.arrow_img);
        bottomLayout = findViewById(R.id.bottom_llt);

        leftHeadImage = findViewById(R.id.ertou_img);
        rightHeadImage = findViewById(R.id.youertou_img);
        rightJointImage = findViewById(R.id.youlianjia_img);
        rightCheekImage = findViewById(R.id.yousai_img);
        rightTempleImage = findViewById(R.id.youtaiyangxue_img);
        rightLowerJawImage = findViewById(R.id.youxiaba_img);
        middleLowerJawImage = findViewById(R.id.zhongxiaba_img);
        leftJointImage = findViewById(R.id.zuolianjia_img);
        leftCheekImage = findViewById(R.id.zuosai_img);
        leftTempleImage = findViewById(R.id.zuotaiyangxue_img);
        leftLowerJawImage = findViewById(R.id.zuoxiaba_img);

        startTimeText = findViewById(R.id.start_time_text);
        aTotalText = findViewById(R.id.aTotal_text);
        bTotalText = findViewById(R.id.bTotal_text);
        totalText = findViewById(R.id.total_text);
        levelTitleText = findViewById(R.id.level_title_text);

        peopleBottomImage = findViewById(R.id.people_bottom_img);

        // Both layout methods swap the arrow drawable, so the icon always follows the current
        // layout.
        findViewById(R.id.arrow_img).setOnClickListener(v -> {
            if (isExpanded) {
                moveToTop();
            } else {
                moveBottom();
            }

            isExpanded = !isExpanded;
        });
        aModelButton = findViewById(R.id.amodel_btn);
        bModelButton = findViewById(R.id.bmodel_btn);
        aModelButton.setSelected(true);
        bModelButton.setSelected(false);
        // Each button updates both selection states before reloading, so exactly one head button
        // stays selected.
        aModelButton.setOnClickListener(v -> {
            aModelButton.setSelected(true);
            bModelButton.setSelected(false);
            initDataList(true);
        });
        bModelButton.setOnClickListener(v -> {
            aModelButton.setSelected(false);
            bModelButton.setSelected(true);
            initDataList(false);
        });
    }

    /**
     * Collapsed layout. The root wraps its content and sits at the parent's bottom. The bottom bar
     * moves under the list, and the list is capped at 84dp.
     */
    private void moveBottom() {
        //root 缩小
        RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        rootParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rootLayout.setLayoutParams(rootParams);
        //bottom 向下移
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomParams.addRule(RelativeLayout.BELOW, listView.getId());
        bottomLayout.setLayoutParams(bottomParams);
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        // 84dp is converted to pixels for the current screen density before being stored as the
        // height.
        listParams.height = CommonUtil.dpToPixel(this, 84);
        listParams.removeRule(RelativeLayout.ABOVE);
        listView.setLayoutParams(listParams);
        arrowImage.setImageResource(com.tb.library_base.R.mipmap.button_pull_up);
    }

    /**
     * Expanded layout. The root fills the parent, the bottom bar is pinned to the parent's bottom,
     * and the list fills the space above it.
     */
    private void moveToTop() {
        RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        rootParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        rootParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.setLayoutParams(rootParams);
        //bottom 向下移
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bottomParams.removeRule(RelativeLayout.BELOW);
        bottomLayout.setLayoutParams(bottomParams);
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        listParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        listParams.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
        listView.setLayoutParams(listParams);
        //arrow 向下
        arrowImage.setImageResource(com.tb.library_base.R.mipmap.button_drop_down);
    }

    /**
     * Resets the figure to blank. initDataList calls it before showing the areas for the newly
     * chosen head, so areas from the other head do not stay lit.
     */
    private void dismissAllPart() {
        leftHeadImage.setVisibility(View.INVISIBLE);
        rightHeadImage.setVisibility(View.INVISIBLE);
        rightJointImage.setVisibility(View.INVISIBLE);
        rightCheekImage.setVisibility(View.INVISIBLE);
        rightTempleImage.setVisibility(View.INVISIBLE);
        rightLowerJawImage.setVisibility(View.INVISIBLE);
        middleLowerJawImage.setVisibility(View.INVISIBLE);
        leftJointImage.setVisibility(View.INVISIBLE);
        leftCheekImage.setVisibility(View.INVISIBLE);
        leftTempleImage.setVisibility(View.INVISIBLE);
        leftLowerJawImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills partDetails with the parts of head A (isA true) or head B, and updates the A/B energy
     * texts for every entry it passes. It then redraws the list and the figure.
     */
    private void initDataList(boolean isA) {
        if (reportDetail == null) {
            return;
        }
        // The records are scanned in order. Scanning stops at the first entry of the requested
        // head that has a non-empty part list.
        ArrayList<OneDetail> detailList = reportDetail.recordInfo.nursingTypeRecordInfo;
        for (int i = 0; i < detailList.size(); i++) {
            OneDetail oneDetail = detailList.get(i);
            // Because the list is cleared at the start of every pass, it ends holding only the
            // matching entry's parts, or nothing if no entry matched.
            partDetails.clear();
            if (oneDetail.headType.equals(Constants.AHead)) {
                aEnergy = oneDetail.allSendEnergySum;
                aTotalText.setText("A:" + oneDetail.allSendEnergySum + "J");
            }
            if (oneDetail.headType.equals(Constants.BHead)) {
                bEnergy = oneDetail.allSendEnergySum;
                bTotalText.setText("B:" + oneDetail.allSendEnergySum + "J");
            }
            // Example: the records are [A with parts, B with parts] and isA is false. Pass 0 sets
            // the A energy and does not match. Pass 1 sets the B energy, adds B's parts and stops.
            if ((isA && oneDetail.headType.equals(Constants.AHead)) || (!isA && oneDetail.headType.equals(Constants.BHead))) {
                if (oneDetail.nursingPartRecordInfo != null && oneDetail.nursingPartRecordInfo.size() > 0) {
                    partDetails.addAll(oneDetail.nursingPartRecordInfo);
                    break;
                }
            }
        }

        // An empty result becomes a single placeholder row, so the list shows one line of "--" and
        // not a blank area.
        if (partDetails.size() == 0) {
            PartDetail empty = new PartDetail();
            empty.isEmpty = true;
            partDetails.add(empty);
        }
        adapter.notifyDataSetChanged();

        // Only rows with a non-null part light an image. The placeholder row leaves the figure
        // blank.
        dismissAllPart();
        for (int i = 0; i < partDetails.size(); i++) {
            PartDetail partDetail = partDetails.get(i);
            String part = partDetail.part;

            if (part != null) {
                // When Constants.isTest is set, any part lights both cheek images, whatever its
                // code.
                if (Constants.isTest) {
                    leftCheekImage.setVisibility(View.VISIBLE);
                    rightCheekImage.setVisibility(View.VISIBLE);
                } else {
                    if (!isHighVersion) {
                        // Mapping for the older generation, codes "1" to "10". Example: code "2"
                        // shows the right temple image. Codes outside this range light nothing.
                        switch (part) {
                            case "1":
                                leftHeadImage.setVisibility(View.VISIBLE);
                                break;
                            case "2":
                                rightTempleImage.setVisibility(View.VISIBLE);
                                break;
                            case "3":
                                leftTempleImage.setVisibility(View.VISIBLE);
                                break;
                            case "4":
                                rightCheekImage.setVisibility(View.VISIBLE);
                                break;
                            case "5":
                                leftCheekImage.setVisibility(View.VISIBLE);
                                break;
                            case "6":
                                rightJointImage.setVisibility(View.VISIBLE);
                                break;
                            case "7":
                                leftJointImage.setVisibility(View.VISIBLE);
                                break;
                            case "8":
                                rightLowerJawImage.setVisibility(View.VISIBLE);
                                break;
                            case "9":
                                leftLowerJawImage.setVisibility(View.VISIBLE);
                                break;
                            case "10":
                                middleLowerJawImage.setVisibility(View.VISIBLE);
                                break;
                        }
                    } else {
                        //固件
                        switch (part) {
                            // Mapping for the newer generation. The same codes point to other
                            // images: "2" shows the left cheek, and "5" shows the right head.
                            case "1":
                                leftHeadImage.setVisibility(View.VISIBLE);
                                break;
                            case "2":
                                leftCheekImage.setVisibility(View.VISIBLE);
                                break;
                            case "3":
                                leftJointImage.setVisibility(View.VISIBLE);
                                break;
                            case "4":
                                leftLowerJawImage.setVisibility(View.VISIBLE);
                                break;
                            case "5":
                                rightHeadImage.setVisibility(View.VISIBLE);
                                break;
                            case "6":
                                rightCheekImage.setVisibility(View.VISIBLE);
                                break;
                            case "7":
                                rightJointImage.setVisibility(View.VISIBLE);
                                break;
                            case "8":
                                rightLowerJawImage.setVisibility(View.VISIBLE);
                                break;
                            case "9":
                                leftLowerJawImage.setVisibility(View.VISIBLE);
                                break;
                            case "10":
                                middleLowerJawImage.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the loaded report to the screen. Mode "0" hides the part label and shows the level
     * title. Mode "1" shows the part label and hides the level title on the newer generation. Any
     * other mode leaves the labels and isAiMode as they were.
     */
    private void reloadDetail() {
        if (reportDetail != null) {
            if (reportDetail.recordInfo.ultrasoundMode.equals("0")) {//专业模式
                partText.setVisibility(View.GONE);
                levelTitleText.setVisibility(View.VISIBLE);
                modelText.setText(getString(com.tb.library_base.R.string.Pro专业));
                isAiMode = false;
            } else if (reportDetail.recordInfo.ultrasoundMode.equals("1")) {//AI模式
                partText.setVisibility(View.VISIBLE);
                if (isHighVersion) {
                    levelTitleText.setVisibility(View.GONE);
                }
                modelText.setText(getString(com.tb.library_base.R.string.AI识别));
                isAiMode = true;
            }
            // The B pass runs first and the A pass second. With records [A, B], the B pass reaches
            // both entries and sets both energies. The A pass then stops at A, leaving A's list
            // showing.
            initDataList(false);
            initDataList(true);
            // A head has no parts: only the empty placeholder row is present, show B instead
            if (partDetails.size() == 1 && partDetails.get(0).isEmpty) {
                initDataList(false);
                aModelButton.setSelected(false);
                bModelButton.setSelected(true);
            }
            //设置其它数据
            String startTime = reportDetail.recordInfo.startTime;
            startTimeText.setText(getString(com.tb.library_base.R.string.开始时间) + ":" + CommonUtil.changeTimeFormat(startTime) + "   " +
                    getString(com.tb.library_base.R.string.时长) + ":" + reportDetail.recordInfo.workTime);
            // The float sums are added and rounded to one decimal place. Example: 12.34 + 5.02 =
            // 17.36, times 10 gives 173.6, which rounds to 174, and 174 / 10 = 17.4, shown as
            // "17.4J".
            double energy = aEnergy + bEnergy;
            energy = (double) Math.round(energy * 10) / 10;
            totalText.setText(energy + "J");
        }
    }

    /**
     * Volume keys return false without reaching the superclass, so this screen does not handle
     * them. Every other key follows the default path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN //音量减
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {//音量加
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The close button does not simply finish this screen. It gives ActivityManager a filter list
     * holding the device main activity's class name, and ActivityManager decides which activities
     * close.
     */
    @Override
    public void backClick(View v) {
        List<String> list = new ArrayList<>();
        list.add("com.velrivik.moduledevice.activity.DeviceMainActivity");
        ActivityManager.getInstance().finishAllWithFilter(list);
    }

    @Override
    public void rightClick(View view) {
        super.rightClick(view);
    }

    /**
     * Row view for one PartDetail. Column visibility is fixed when the view is inflated, based on
     * isAiMode and isHighVersion at that moment.
     */
    public class MyViewHolder extends BaseHolder<PartDetail> {

        public TextView partText;
        public TextView levelText;
        public TextView timesText;
        public TextView energyText;

        /**
         * Outside AI mode the part column is hidden. In AI mode on the newer generation the level
         * column is hidden instead.
         */
        @Override
        public View initView() {
            View v = View.inflate(getApplicationContext(), R.layout.item_part_detail, null);
            partText = v.findViewById(R.id.part_text);
            levelText = v.findViewById(R.id.level_text);
            timesText = v.findViewById(R.id.times_text);
            energyText = v.findViewById(R.id.engery_text);
            if (!isAiMode) {
                partText.setVisibility(View.GONE);
            } else {
                if (isHighVersion) {
                    levelText.setVisibility(View.GONE);
                }
            }
            return v;
        }

        /**
         * Fills the row from the bound PartDetail, then overwrites every column with "--" for the
         * placeholder row.
         */
        @Override
        public void bindData() {
            PartDetail partDetail = getData();
            String part = partDetail.part;
            // The part name is looked up with the CommonUtil helper that matches the hardware
            // generation, the same split that initDataList uses for the images.
            if (part != null) {
                if (isHighVersion) {
                    partText.setText(CommonUtil.getPartFromDevice2(HistoryDetailActivity.this, part));
                } else {
                    partText.setText(CommonUtil.getPartFromDevice(HistoryDetailActivity.this, part));
                }
            }
            levelText.setText(partDetail.ultrasoundLevel);
            // The counts are joined with "" so that each value reaches setText as text.
            timesText.setText(partDetail.onceSendTimes + "");
            energyText.setText(partDetail.onceSendEnergy + "");
            if (partDetail.isEmpty) {
                partText.setText("--");
                levelText.setText("--");
                timesText.setText("--");
                energyText.setText("--");
            }
        }
    }

    /**
     * Adapter over partDetails that creates a new MyViewHolder whenever the base adapter asks for
     * a holder.
     */
    public class MyAdapter extends MyBaseAdapter<PartDetail> {

        public MyAdapter(List<PartDetail> listInfos) {
            super(listInfos);
        }

        @Override
        public BaseHolder<PartDetail> createHolder() {
            return new MyViewHolder();
        }
    }

    /**
     * Static entry used from the response callback; it only forwards to reloadDetail on the given
     * activity.
     */
    public static void refreshReport(HistoryDetailActivity activity) {
        activity.reloadDetail();
    }

}
