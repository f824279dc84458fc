/*
 * Shows a dialog with two linked wheels for choosing a province and then one of its cities, using
 * data read from the province.json asset. builder loads and parses that file into jsonBeans, fills
 * the province wheel and the first province's cities, and wires the listeners; picking a province
 * refills the shared cityNames list and the city wheel. selectedProvince and selectedCity track
 * the wheels and go to CallBackListener when the confirm button is tapped. reloadRegion preselects
 * both wheels from a region text and depends on builder having run.
 */
package com.velrivik.module_me.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.github.gzuliyujiang.wheelpicker.contract.OnOptionSelectedListener;
import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout;
import com.google.gson.Gson;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.StringUtils;
import com.velrivik.module_me.R;
import com.velrivik.module_me.bean.JsonBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SelectRegionAlertView {
    private Dialog dialog;
    private Context mContext;
    private WindowManager.LayoutParams params;
    private CallBackListener callBackListener;
    private CallBackListener listener;
    /**
     * Parsed provinces in file order; provinceNames holds their names at the same indexes.
     */
    public ArrayList<JsonBean> jsonBeans;
    public List<String> provinceNames = new ArrayList<>();
    /**
     * One list object reused for the city wheel: it is cleared and refilled in place, and wheel
     * positions index into it, so it must always match the wheel's data.
     */
    public List<String> cityNames = new ArrayList<>();
    public String selectedCity;
    public String selectedProvince;
    public OptionWheelLayout provincePicker;
    public OptionWheelLayout cityPicker;

    /**
     * Joins the asset's lines with no separator between them. On an IOException the text read so
     * far is returned, possibly partial, and parseData then handles the parse failure.
     */
    private String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                context.getAssets().open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public SelectRegionAlertView builder(Context context) {
        if (context == null) {
            return null;
        } else {
            mContext = context;
            View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_region, null);
            dialog = new Dialog(mContext, com.tb.library_base.R.style.AlertDialogStyle);
            // Unlike the age dialog, this one closes on back or an outside tap by default.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            params = window.getAttributes();
            window.setAttributes(params);
            layout.findViewById(R.id.close_img).setOnClickListener(v -> {
                dialog.dismiss();
            });
            layout.findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callBackListener != null) {
                        callBackListener.sureClick(selectedProvince, selectedCity);
                    }
                }
            });
             jsonBeans = parseData(getJson(context, "province.json"));
            if (jsonBeans != null) {
                // Every province name goes into provinceNames, but only the first entry fills
                // cityNames and sets the initial selection. Example: entries A with cities [A1,
                // A2] and B give provinceNames [A, B], cityNames [A1, A2] and the selection A /
                // A1. If the first entry has no city list, both selected fields stay null.
                for (int i = 0; i < jsonBeans.size(); i++) {
                    JsonBean jsonBean = jsonBeans.get(i);
                    provinceNames.add(jsonBean.getName());
                    if (i == 0 && jsonBean.getCityList() != null) {
                        for (int j = 0; j < jsonBean.getCityList().size(); j++) {
                            JsonBean.CityBean cityBean = jsonBean.getCityList().get(j);
                            cityNames.add(cityBean.getName());
                            if (j == 0) {
                                selectedCity = cityBean.getName();
                            }
                        }
                        selectedProvince = jsonBean.getName();
                    }
                }
            }
            cityPicker = layout.findViewById(R.id.city_picker);
            cityPicker.setData(cityNames);
            cityPicker.setOnOptionSelectedListener(new OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(int position, Object item) {
                    // Positions index cityNames, which is why the province listener refills this
                    // same list and passes it to setData again.
                    selectedCity = cityNames.get(position);
                }
            });
            provincePicker = layout.findViewById(R.id.province_picker);
            provincePicker.setData(provinceNames);
            provincePicker.setOnOptionSelectedListener(new OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(int position, Object item) {
                    selectedProvince = provinceNames.get(position);
                    // The same list is rebuilt and passed to setData again. The selected city
                    // resets to the new province's first city, or to none when it has no cities.
                    cityNames.clear();
                    selectedCity = "";
                    // Looks the province up by exact name; the first entry with that name wins.
                    for (int i = 0; i < jsonBeans.size(); i++) {
                        JsonBean jsonBean = jsonBeans.get(i);
                        if (jsonBean.getName().equals(selectedProvince)) {
                            for (int j = 0; jsonBean.getCityList() != null && j < jsonBean.getCityList().size(); j++) {
                                JsonBean.CityBean cityBean = jsonBean.getCityList().get(j);
                                cityNames.add(cityBean.getName());
                                if (j == 0) {
                                    selectedCity = cityBean.getName();
                                }
                            }
                            cityPicker.setData(cityNames);
                            break;
                        }
                    }
                }
            });

        }
        return this;
    }

    /**
     * 关闭弹窗
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void closeClick(View v) {

    }

    /**
     * Parses the text as a JSONArray and feeds each element back to Gson as a JsonBean. An element
     * that is not an object makes optJSONObject return null, the following toString throws, and
     * the catch ends the loop with the entries parsed so far. Text that is not an array yields an
     * empty list. Entries without a city list are kept and only logged.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            for (int i = 0; i < data.length(); i++) {
                String textJson = data.optJSONObject(i).toString();
                MyLog.other("---" + textJson);
                JsonBean entity = new Gson().fromJson(textJson, JsonBean.class);
                if (entity.getCityList() == null) {
                    MyLog.other("解析不出城市：");
                }
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * Shows first, then sets the window width to the default display's width.
     */
    public void portraitShow() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
            WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            p.width = m.getDefaultDisplay().getWidth(); //宽度为屏幕的
            dialog.getWindow().setAttributes(p);     //设置生效
        }
    }

    /**
     * Needs builder to have run; dialog is null before that.
     */
    public SelectRegionAlertView setIsCancel(boolean isCancel) {
        dialog.setCanceledOnTouchOutside(isCancel);
        dialog.setCancelable(isCancel);
        return this;
    }

    public interface CallBackListener {
        void sureClick(String province, String city);
    }

    public SelectRegionAlertView setCallBack(CallBackListener listener) {
        this.callBackListener = listener;
        return this;
    }

    /**
     * 显示弹出框
     */
    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            try {
                portraitShow();
            } catch (Exception e) {
            }
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Preselects both wheels from a region text such as "江苏省-南京市": dashes are removed, and text
     * containing 省 is split there into province "江苏" and city "南京市". Text without 省 and longer
     * than two characters takes its first two characters as the province and its last two as the
     * city, e.g. "北京北京市" gives "北京" and "京市". Any exception, such as a missing s[1] for text
     * ending in 省, is caught and leaves everything as it was at that point.
     */
    public void reloadRegion(String region) {
        try {
            String replace = region.replace("-","");
            String province = "";
            String city = "";
            if (replace.contains("省")) {
                String[] s = replace.split("省");
                province = s[0];
                city = s[1];
            } else if (replace.length() > 2) {
                 province = replace.substring(0, 2);
                 city = replace.substring(replace.length() - 2, replace.length());
                // For these four prefixes the city is everything after the first two characters,
                // e.g. "新疆乌鲁木齐" gives "乌鲁木齐" instead of "木齐".
                if (province.equals("新疆") || province.equals("宁夏") || province.equals("西藏") || province.equals("广西")) {
                    city = replace.substring(2, replace.length());
                }
            }
            // Nothing happens when no province was derived, when builder found no first province
            // with cities, or when builder has not run.
            if (StringUtils.isEmpty(province)) {
                return;
            }
            if (selectedProvince == null) {
                return;
            }
            if (jsonBeans == null) {
                return;
            }
            for (int i = 0; i < provinceNames.size(); i++) {
                String provinceName = provinceNames.get(i);
                // Takes the first province name containing the derived prefix, moves the province
                // wheel there and rebuilds the city list directly.
                if (provinceName.contains(province)) {
                    selectedProvince = provinceName;
                    provincePicker.setDefaultPosition(i);
                    cityNames.clear();
                    for (int j = 0; j < jsonBeans.size(); j++) {
                        JsonBean jsonBean = jsonBeans.get(j);
                        if (jsonBean.getName().equals(selectedProvince)) {
                            int locationCity = 0;
                            for (int k = 0; k < jsonBean.getCityList().size(); k++) {
                                JsonBean.CityBean cityBean = jsonBean.getCityList().get(k);
                                cityNames.add(cityBean.getName());
                                // There is no break here, so the last city containing the derived
                                // text is chosen; with no match, index 0, the first city, is kept.
                                if (cityBean.getName().contains(city)) {
                                    locationCity = k;
                                 }
                            }
                            selectedCity = cityNames.get(locationCity);
                            cityPicker.setData(cityNames);
                            cityPicker.setDefaultPosition(locationCity);
                            break;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }

    }
}
