/*
 * Edits which stored modes are resident: up to six in a top grid, chosen from a full grid below.
 * initData splits the saved mode list into residentModels and allModels, and both lists hold the
 * same ModeBean objects. Tapping a top tile removes it, tapping a bottom tile adds it while fewer
 * than six are resident, and DragCallback handles dragging in the top grid. Saving posts the
 * resident modelChild values in list order, broadcasts EditModelSuccess on EventBus and closes the
 * screen.
 */
package com.velrivik.module_home.activity.fullHead.nursingMode;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.tb.library_base.base.BaseActivity;
import com.tb.library_base.bean.ModeBean;
import com.tb.library_base.bean.param.EditModelMainBean;
import com.tb.library_base.bean.response.CommonIntResponse;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.ActivityManager;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.ToastUtil;
import com.tb.library_base.tool.http.HttpManager;
import com.velrivik.module_home.R;
import com.velrivik.module_home.adapter.DragCallback;
import com.velrivik.module_home.adapter.GridAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/home/manager/model")
public class ManagerModelActivity extends BaseActivity {

    public RecyclerView residentRecycler;
    public RecyclerView allRecycler;
    public GridAdapter residentAdapter;
    public GridAdapter allAdapter;
    /**
     * The order of this list is the order sent to the server on save.
     */
    public ArrayList<ModeBean> residentModels = new ArrayList<>();
    public ArrayList<ModeBean> allModels = new ArrayList<>();

    private void initData() {
        ArrayList<ModeBean> modelBeans = SharedHelper.getInstance().getModelList();
        ArrayList<ModeBean> separatedModels = new ArrayList<>();
        for (ModeBean model : modelBeans) {
            // The resident check comes before the "m0" skip, so a resident "m0" mode appears in
            // the top grid but not in the full list.
            if (model.isResidentModel) {
                separatedModels.add(model);
            }
            if (model.uniqueTopic.equals("m0")) {
                continue;
            }
            allModels.add(model);
        }
        // Only index is compared and ties return 0; Collections.sort is stable, so indexes 3, 1, 3
        // become 1, 3, 3 with the two 3s kept in stored order.
        Collections.sort(allModels, new Comparator<ModeBean>() {
            @Override
            public int compare(ModeBean mode1, ModeBean mode2) {
                int index = Integer.compare(mode1.index, mode2.index);
                if (index != 0) {
                    return index;
                }
                return 0;
            }
        });
        // Resident models keep their stored order and are not sorted.
        residentModels.addAll(separatedModels);
    }

    private void initListener() {
        // Removing clears the flag on the tapped mode and on every full-list entry with the same
        // modelChild, then redraws both grids.
        residentAdapter = new GridAdapter(residentModels, true, mode -> {
            residentModels.remove(mode);
            mode.isResidentModel = false;
            for (ModeBean model : allModels) {
                if (model.modelChild.equals(mode.modelChild)) {
                    model.isResidentModel = false;
                }
            }
            residentAdapter.notifyDataSetChanged();
            allAdapter.notifyDataSetChanged();
        });

        // Dragging is attached only to the resident grid.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DragCallback(residentAdapter));
        itemTouchHelper.attachToRecyclerView(residentRecycler);


        allAdapter = new GridAdapter(allModels, false, mode -> {
            // The six-item cap here is what keeps the saved list at six.
            if (residentModels.size() < 6) {
                mode.isResidentModel = true;
                residentModels.add(mode);
                residentAdapter.notifyDataSetChanged();
                allAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.showToast("最多只能添加6个");
            }
        });

        residentRecycler.setAdapter(residentAdapter);
        allRecycler.setAdapter(allAdapter);
    }

    private void initView() {
        residentRecycler = findViewById(R.id.recyclerView);
        // Both grids use three columns.
        residentRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        allRecycler = findViewById(R.id.allRecyclerView);
        allRecycler.setLayoutManager(new GridLayoutManager(this, 3));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_model_change);
        setTitle("模式编辑");
        setRightText("保存");
        ActivityManager.getInstance().addActivity(this);
        // initView must come first because initListener attaches adapters to the recyclers, and
        // initData must fill the lists before the adapters are built.
        initView();
        initData();
        initListener();
    }

    @Override
    public void rightClick(View view) {
        super.rightClick(view);
        // Saving requires at least six resident modes; a shorter list only shows a toast.
        if (residentModels.size() < 6) {
            ToastUtil.showToast("请添加6个常驻模式");
            return;
        }
        EditModelMainBean residentModelBody = new EditModelMainBean();
        residentModelBody.uid = Long.parseLong(SharedHelper.getInstance().getUid());
        residentModelBody.residentModels = new ArrayList<>();
        // Only the modelChild of each resident mode is sent, in the current list order.
        for (ModeBean mode : residentModels) {
            residentModelBody.residentModels.add(mode.modelChild);
        }
        // The alert is dismissed in onResponse when success is true and in onFailure.
        showAlert();
        new HttpManager().editModelList(new Gson().toJson(residentModelBody), CommonIntResponse.class, new HttpManager.CommonCallBack<CommonIntResponse>() {
            @Override
            public void onResponse(CommonIntResponse response) {
                if (response.success) {
                    ManagerModelActivity.this.dismissAlert();
                    ToastUtil.showToast("编辑成功");
                    // Screens listening on EventBus for EditModelSuccess receive this after a
                    // successful save.
                    EventBus.getDefault().post(Constants.EditModelSuccess);
                    // The screen closes 2000 ms later through a runnable posted on the resident
                    // recycler.
                    residentRecycler.postDelayed(() -> ActivityManager.getInstance().finishCurrent(ManagerModelActivity.this), 2000);
                }
            }

            @Override
            public void onFailure() {
                // HttpManager has shown the server's message or the network error; the user can
                // save again.
                ManagerModelActivity.this.dismissAlert();
            }
        });
    }
}
