/*
 * Shows the user's report history as an expandable list with one header per nursing time and one
 * row per record, fetched page by page from HttpManager.getReportList. The activity's groups and
 * childs lists are parallel, so entry i of groups is the header of the records in childs entry i,
 * and the adapter holds these same list objects, so every change is followed by
 * notifyDataSetChanged. currentPage holds the next page to ask for: a pull-down refresh resets it
 * to 1, and reaching the last row while the list is idle requests that page. A long press shows
 * the delete button on one record, and the right-hand title text clears all records on the server
 * after confirmation. Tapping a record stores its reportIndex in Constants and opens
 * HistoryDetailActivity.
 */
package com.velrivik.moduledevice.activity.device;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tb.library_base.R;
import com.tb.library_base.base.BaseActivity;
import com.tb.library_base.bean.reportListResponse.RecordDataInfo;
import com.tb.library_base.bean.reportListResponse.ReportBean;
import com.tb.library_base.bean.reportListResponse.ReportListResponse;
import com.tb.library_base.bean.response.CommonBoolResponse;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.ToastUtil;
import com.tb.library_base.tool.http.HttpManager;
import com.tb.library_base.view.CommonAlert;

import java.util.ArrayList;

@Route(path = "/aidevice/historyItem")
public class HistoryItemActivity extends BaseActivity {

    public ExpandableListView expandListView;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout noDataLayout;

    private ExpandableListviewAdapter adapter;

    /**
     * Header text per group; the index must stay in step with childs, and delete removes from both
     * lists together.
     */
    private ArrayList<String> groups = new ArrayList<>();
    private ArrayList<ArrayList<RecordDataInfo>> childs = new ArrayList<>();

    /**
     * Group and child of the long-pressed record, read later by the delete button and by onScroll
     * when it hides that button.
     */
    public int selectedGroup;
    public int selectedChild;
    /**
     * Page to fetch next; getList advances it only after a page that has records.
     */
    private int currentPage = 1;
    /**
     * True while one record shows its delete button, so the next scroll knows it has a button to
     * hide.
     */
    private boolean isShowDelete = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(com.velrivik.moduledevice.R.layout.activity_history_item);
        setTitle(getString(R.string.护理记录));
        setRightText(getString(R.string.一键清空));
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        expandListView = findViewById(com.velrivik.moduledevice.R.id.expand_listview);

        noDataLayout = findViewById(com.velrivik.moduledevice.R.id.no_rlt);
        refreshLayout = findViewById(com.velrivik.moduledevice.R.id.refresh_layout);
        expandListView.setVerticalScrollBarEnabled(false);

        adapter = new ExpandableListviewAdapter(getApplicationContext(), groups, childs);
        expandListView.setAdapter(adapter);
        // Returning true consumes the click, so headers never collapse; getList expands every
        // group after each load.
        expandListView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        expandListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // The chosen record's reportIndex goes through the static Constants field, because the
            // detail activity is opened without extras.
            Constants.currentReportIndex = childs.get(groupPosition).get(childPosition).reportIndex;
            toActvity(HistoryDetailActivity.class);
            return true;
        });
        expandListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The tags come from getGroupView and getChildView; header rows carry -1 as the
                // child tag, so long-pressing a header shows no delete button.
                selectedGroup = (int) view.getTag(com.velrivik.moduledevice.R.id.date_text);
                selectedChild = (int) view.getTag(com.velrivik.moduledevice.R.id.model_text);
                if (selectedChild != -1) {
                    childs.get(selectedGroup).get(selectedChild).showDelete = true;
                    adapter.notifyDataSetChanged();
                    isShowDelete = true;
                }
                return true;
            }
        });
        expandListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getLastVisiblePosition counts headers and records as flat rows, so this fires
                // only when the very last row is on screen.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 当不滚动时
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // 加载更多
                        getList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any scroll hides the delete button again. The size checks cover indices left
                // over after the lists shrank through a refresh or a delete.
                if (isShowDelete) {
                    if (childs.size() > selectedGroup && childs.get(selectedGroup).size() > selectedChild) {
                        childs.get(selectedGroup).get(selectedChild).showDelete = false;
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                        isShowDelete = false;
                    }
                }
                // check if the list on top
                boolean enable = firstVisibleItem == 0;
                if (enable) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        refreshLayout.setColorSchemeResources(R.color.common_color);
        refreshLayout.setNestedScrollingEnabled(true);
        refreshLayout.setOnRefreshListener(() -> {
            currentPage = 1;
            getList();
        });
        // The first load shows the spinner by hand, because setRefreshing does not call the
        // refresh listener.
        refreshLayout.setRefreshing(true);
        getList();
    }

    @Override
    public void rightClick(View v) {
        super.rightClick(v);
        // The text is visible only while records are listed (see getList and delete), so a tap on
        // the hidden text does nothing.
        if (right_text.getVisibility() == View.VISIBLE) {
            new CommonAlert()
                    .builder(this)
                    .setText(getString(R.string.确定要清空所有的护理记录吗), getString(R.string.取消), getString(R.string.确定))
                    .setCallBack(() -> {
                        showAlert(getString(R.string.删除中___));
                        HttpManager httpManager = new HttpManager();
                        httpManager.deleteRecordByUid(CommonBoolResponse.class, new HttpManager.CommonCallBack<CommonBoolResponse>() {
                            @Override
                            public void onResponse(CommonBoolResponse response) {
                                mainHandler.post(() -> {
                                    dismissAlert();
                                    // The local lists are emptied only when the server reports
                                    // success; on failure the list stays as it was.
                                    if (response.success) {
                                        groups.clear();
                                        childs.clear();
                                        adapter.notifyDataSetChanged();
                                        right_text.setVisibility(View.INVISIBLE);
                                        noDataLayout.setVisibility(View.VISIBLE);
                                        expandListView.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                mainHandler.post(() -> dismissAlert());
                            }
                        });
                    })
                    .portraitShow();
        }
    }

    /**
     * 获取护理历史列表
     */
    private void getList() {
        HttpManager httpManager = new HttpManager();
        // The page is copied before the call so the callback can compare it with currentPage and
        // drop stale answers.
        int page = currentPage;
        // Eight reports are requested per page.
        httpManager.getReportList(page, 8, ReportListResponse.class, new HttpManager.CommonCallBack<ReportListResponse>() {
            @Override
            public void onResponse(ReportListResponse response) {
                runOnUiThread(() -> {
                    // An answer for another page than the one now wanted is stale: the same page was
                    // asked for twice, or a refresh went back to page 1 meanwhile.
                    if (page != currentPage) return;
                    refreshLayout.setRefreshing(false);
                    if (response.success && response.data.list != null) {
                        // Page 1 replaces the whole list, and it also decides whether the
                        // empty-state layout or the list is shown.
                        if (currentPage == 1) {
                            groups.clear();
                            childs.clear();
                            if (response.data.list.size() > 0) {
                                noDataLayout.setVisibility(View.INVISIBLE);
                                expandListView.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                                expandListView.setVisibility(View.INVISIBLE);
                            }
                        }
                        // An empty page leaves currentPage unchanged, so the next scroll to the
                        // bottom asks for that page again. For example, after pages 1 and 2 load,
                        // currentPage is 3; if page 3 is empty, it stays 3.
                        if (response.data.list.size() > 0)
                            currentPage++;
                        // Each ReportBean becomes one group, and equal nursing times from
                        // different beans are not merged.
                        for (ReportBean reportBean : response.data.list) {
                            groups.add(reportBean.nursingTime);
                            childs.add(reportBean.nursingModelInfoList);
                        }
                        dismissAlert();
                        adapter.notifyDataSetChanged();
                        // Every group is expanded, the earlier ones as well, because the adapter
                        // knows nothing about expansion and new groups start collapsed.
                        for (int i = 0; i < adapter.getGroupCount(); ++i) {
                            expandListView.expandGroup(i);
                        }
                        right_text.setVisibility(childs.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(() -> {
                    dismissAlert();
                    refreshLayout.setRefreshing(false);
                });
            }
        });
    }

    /**
     * Reads the lists it was given, so the activity's changes show up after notifyDataSetChanged
     * without copying.
     */
    public class ExpandableListviewAdapter extends BaseExpandableListAdapter {
        private ArrayList<String> groups;
        private ArrayList<ArrayList<RecordDataInfo>> childs;
        private Context context;

        public ExpandableListviewAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<RecordDataInfo>> childs) {
            this.context = context;
            this.groups = groups;
            this.childs = childs;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childs.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childs.get(groupPosition).get(childPosition);
        }

        /**
         * 获取groupid
         */
        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, so they change whenever an earlier group or record is
            // removed.
            return groupPosition;
        }

        /**
         * 获取子id
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * 是否拥有独立id
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(com.velrivik.moduledevice.R.layout.item_report_header, parent, false);
                holder = new GroupViewHolder();
                holder.dateText = convertView.findViewById(com.velrivik.moduledevice.R.id.date_text);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // These two tags are read by the long-press listener; the child tag -1 marks a header
            // row.
            convertView.setTag(com.velrivik.moduledevice.R.id.date_text, groupPosition);
            convertView.setTag(com.velrivik.moduledevice.R.id.model_text, -1);
            String time = groups.get(groupPosition);
            // The first four characters are taken as the year. From index 5 on, every '-' becomes
            // the month string and the day string is appended, so a YYYY-MM-DD value turns into
            // MM, month string, DD, day string. The year and the year string go in front only when
            // CommonUtil.getTime() does not contain that year. Text of five characters or fewer is
            // shown unchanged.
            if (time.length() > 5) {
                String year = time.substring(0, 4);
                String currentTime = CommonUtil.getTime();
                time = time.substring(5).replace("-", getString(R.string.月)) + getString(R.string.日);
                if (!currentTime.contains(year)) {
                    time = year + getString(R.string.年) + time;
                }
            }
            holder.dateText.setText(time);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(com.velrivik.moduledevice.R.layout.item_report, parent, false);
                holder = new ChildViewHolder();
                holder.modelText = convertView.findViewById(com.velrivik.moduledevice.R.id.model_text);
                holder.startText = convertView.findViewById(com.velrivik.moduledevice.R.id.start_text);
                holder.workTimeText = convertView.findViewById(com.velrivik.moduledevice.R.id.worktime_text);
                holder.itemLayout = convertView.findViewById(com.velrivik.moduledevice.R.id.item_rlt);
                holder.deleteLayout = convertView.findViewById(com.velrivik.moduledevice.R.id.delete_rlt);
                // Set once when the row is inflated. It reads selectedGroup and selectedChild at
                // click time instead of this row's position, which matches because only the
                // long-pressed record shows its button.
                holder.deleteLayout.setOnClickListener(v -> delete(selectedGroup, selectedChild));
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // Recycled views get their tags rewritten here, so a long press always sees the row's
            // current position.
            convertView.setTag(com.velrivik.moduledevice.R.id.date_text, groupPosition);
            convertView.setTag(com.velrivik.moduledevice.R.id.model_text, childPosition);
            ArrayList<RecordDataInfo> data = childs.get(groupPosition);
            RecordDataInfo info = data.get(childPosition);
            // Mode "0" and mode "1" get their own labels; any other value is shown as raw text.
            if (info.ultrasoundMode.equals("0")) {
                holder.modelText.setText(getString(R.string.Pro专业));
            } else if (info.ultrasoundMode.equals("1")){
                holder.modelText.setText(getString(R.string.AI识别));
            } else {
                holder.modelText.setText(info.ultrasoundMode);
            }
            holder.startText.setText(info.startTime);
            holder.workTimeText.setText(info.workTime);
            // The background follows the row's place in its group. A single record gets clickbg;
            // otherwise each row starts with center_clickbg, the first switches to top, and the
            // last to bottom. Three records give top, center, bottom.
            if (data.size() == 1) {
                holder.itemLayout.setBackgroundResource(R.drawable.clickbg);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.center_clickbg);
                if (childPosition == 0) {
                    holder.itemLayout.setBackgroundResource(R.drawable.top_clickbg);
                }
                if (childPosition == data.size() - 1) {
                    holder.itemLayout.setBackgroundResource(R.drawable.bottom_clickbg);
                }
            }
            // Set on every bind, so a recycled view never keeps another record's delete button.
            holder.deleteLayout.setVisibility(info.showDelete ? View.VISIBLE : View.GONE);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


        public class GroupViewHolder {
            public TextView dateText;
        }

        public class ChildViewHolder {
            public TextView modelText;
            public TextView startText;
            public TextView workTimeText;
            public RelativeLayout itemLayout;
            public RelativeLayout deleteLayout;
        }
    }

    /**
     * 删除
     */
    private void delete(int group, int child) {
        showAlert(getString(R.string.删除中___));
        // The record is captured before the request and removed by identity afterwards, so the
        // right entry is removed even if positions change while the request is pending.
        RecordDataInfo info = childs.get(group).get(child);
        HttpManager httpManager = new HttpManager();
        httpManager.deleteRecordByReportIndex(info.reportIndex, CommonBoolResponse.class, new HttpManager.CommonCallBack<CommonBoolResponse>() {
            @Override
            public void onResponse(CommonBoolResponse response) {
                mainHandler.post(() -> {
                    dismissAlert();
                    // Both the response flag and its data must be true before anything is removed
                    // locally.
                    if (response.success && response.data) {
                        ToastUtil.showToast(getString(R.string.删除成功));
                        isShowDelete = false;
                        // Removing the last record of a group drops the header too, so groups and
                        // childs keep the same length.
                        if (childs.get(group).size() == 1) {
                            groups.remove(group);
                            childs.get(group).remove(info);
                            childs.remove(group);
                        } else {
                            childs.get(group).remove(info);
                        }
                        adapter.notifyDataSetChanged();
                        right_text.setVisibility(childs.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                        // Once nothing is left, page 1 is reloaded, and getList then shows either
                        // new records or the empty layout.
                        if (groups.size() == 0) {
                            currentPage = 1;
                            getList();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                mainHandler.post(() -> dismissAlert());
            }
        });
    }
}
