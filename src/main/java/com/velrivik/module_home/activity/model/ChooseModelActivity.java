/*
 * Shows the selectable modes as a two-column grid. A tap sends that entry's command over Bluetooth
 * through BleTool, then after a short delay opens either the main device page or the first-use
 * learning page and closes this activity. onCreate must run initView before initListener and
 * initData, because both of those use the adapter that initView creates. The activity registers
 * with EventBus while setting up listeners and unregisters in onDestroy.
 */
package com.velrivik.module_home.activity.model;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tb.library_base.R;
import com.tb.library_base.base.BaseActivity;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.ble.BleTool;
import com.tb.library_base.tool.ble.DataTool;
import com.velrivik.module_home.bean.ChooseModelBean;
import com.velrivik.module_home.view.A2ModelAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/home/choose/model")
public class ChooseModelActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public A2ModelAdapter adapter;
    /**
     * Holds the entries in display order. The click handler reads this list by adapter position,
     * so its order must match what was handed to the adapter.
     */
    public ArrayList<ChooseModelBean> beanList = new ArrayList<>();
    private boolean clickFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(com.velrivik.module_home.R.layout.activity_model_choose);
        setTitle(getString(R.string.选择模式));

        initView();
        initListener();
        initData();
    }

    /**
     * Builds the entries with cmd values 1, 2 and 3, then 4 only when DataTool reports head type
     * 0, then 0 last. So the list holds five entries or four, and with a nonzero head type the
     * cmd-0 entry sits at position 3 instead of 4.
     */
    private void initData() {
        ChooseModelBean bean0 = new ChooseModelBean(getString(R.string.全脸模式));
        bean0.drawable = getDrawable(com.velrivik.module_home.R.drawable.quanlian_modle);
        bean0.cmd = 1;
        beanList.add(bean0);


        ChooseModelBean bean1 = new ChooseModelBean(getString(R.string.面中专区));
        bean1.cmd = 2;
        bean1.drawable = getDrawable(com.velrivik.module_home.R.drawable.mianzhong_model);
        beanList.add(bean1);

        ChooseModelBean bean2 = new ChooseModelBean(getString(R.string.下颌线专区));
        bean2.cmd = 3;
        bean2.drawable = getDrawable(com.velrivik.module_home.R.drawable.xiahe_model);
        beanList.add(bean2);

        if (DataTool.instance().getHeadType() == 0) {
            ChooseModelBean bean3 = new ChooseModelBean(getString(R.string.额头专区));
            bean3.cmd = 4;
            bean3.drawable = getDrawable(R.drawable.ebu_modle);
            beanList.add(bean3);
        }


        ChooseModelBean bean4 = new ChooseModelBean(getString(R.string.Pro专业));
        bean4.cmd = 0;
        bean4.drawable = getDrawable(com.velrivik.module_home.R.drawable.shoudong_model);
        beanList.add(bean4);

        adapter.setData(beanList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Picks the next route from a stored account flag: true goes to /device/main, false goes to
     * /aidevice/newlearn.
     */
    private void enterUse() {
        if (SharedHelper.getInstance().getAccountDismissGuide()) {
            MyLog.other("不需要新手引导");
            aliARouter("/device/main");
        } else {
            aliARouter("/aidevice/newlearn");
        }
    }

    private void initListener() {
        // A tap shows the alert and sends the entry's command at once. The navigation is posted
        // 100 ms later on mainHandler, where the Runnable dismisses the alert, navigates and
        // finishes this activity in that order.
        adapter.setOnItemClickListener((view, view1, position) -> {
            ChooseModelBean itemBean = beanList.get(position);
            this.clickFlag = true;
            showAlert();
            BleTool.getInstance().sendModel(itemBean.cmd);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissAlert();
                    proceedToNextPage(ChooseModelActivity.this);
                    finish();
                }
            }, 100);
        });
        // The guard stops a second registration of the same subscriber, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        recyclerView = findViewById(com.velrivik.module_home.R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ChooseModelActivity.this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new A2ModelAdapter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every Object event on the main thread; only Integer payloads pass the class check.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Object object) {
        if (object.getClass().equals(Integer.class)) {
            object.equals(Constants.Model);
        }
    }

    public static void proceedToNextPage(ChooseModelActivity chooseModelActivity) {
        chooseModelActivity.enterUse();
    }
}
