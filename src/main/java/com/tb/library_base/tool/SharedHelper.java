/*
 * Stores app settings in SharedPreferences. Each key lives in its own preferences file of the same
 * name, opened from AppManager's app context. The public getters and setters map onto private
 * pairs for boolean, string and int values, and lists are stored as Gson JSON strings. Several
 * keys are built from the current account, the uid or Constants.currentMac/currentMacSN, so a
 * value is found again only while the same account or device is current. OTA data is kept in
 * Constants.otaDataMap in memory, not in preferences.
 */
package com.tb.library_base.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tb.library_base.bean.AiMadeHomeBean;
import com.tb.library_base.bean.CustomModelHomeBean;
import com.tb.library_base.bean.HttpDeviceBean;
import com.tb.library_base.bean.ModeBean;
import com.tb.library_base.common.AppManager;
import com.tb.library_base.common.Constants;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharedHelper {

    private static SharedHelper sharedHelper;

    /**
     * Only the first creation takes the class lock; later calls return the existing instance
     * without locking.
     */
    public static SharedHelper getInstance() {
        if (sharedHelper == null) {
            synchronized (SharedHelper.class) {
                if (sharedHelper == null) {
                    sharedHelper = new SharedHelper();
                }
            }
        }
        return sharedHelper;
    }


    private SharedPreferences.Editor getEditor(String name) {
        // The preferences file name is the key itself, so every setting gets a separate XML file.
        SharedPreferences sharedPreferences = AppManager.Companion.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences.edit();
    }

    private SharedPreferences getSharedPre(String name) {
        return AppManager.Companion.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private boolean getCommonBoolean(String key) {
        // Missing keys read as false, "" and 0 in these getters.
        return getSharedPre(key).getBoolean(key, false);
    }

    private void setCommonBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(key);
        editor.putBoolean(key, value);
        // commit writes to disk synchronously before returning; its boolean result is ignored
        // here.
        editor.commit();
    }

    private String getCommonString(String key) {
        return getSharedPre(key).getString(key, "");
    }

    private void setCommonString(String key, String data) {
        SharedPreferences.Editor editor = getEditor(key);
        editor.putString(key, data);
        editor.commit();
    }

    private int getCommonInt(String key) {
        return getSharedPre(key).getInt(key, 0);
    }

    private void setCommonInt(String key, int data) {
        SharedPreferences.Editor editor = getEditor(key);
        editor.putInt(key, data);
        editor.commit();
    }

    /**
     * @param languageType 语言设置
     */
    public void setLanguage(String languageType) {
        setCommonString("language", languageType);
    }

    public String getLanguageSetting() {
        return getCommonString("language");
    }


    /**
     * 获取账号状态
     */
    public boolean getVisitLoginType() {
        return getCommonBoolean("VisitType");
    }


    public void setVisitLoginType(boolean isVisit) {
        setCommonBoolean("VisitType", isVisit);
    }

    public void setAgree(boolean isAgree) {
        setCommonBoolean("agree", isAgree);
    }

    public boolean getAgree() {
        return getCommonBoolean("agree");
    }

    public void setAccount(String account) {
        setCommonString("account", account);
    }

    public String getAccount() {
        return getCommonString("account");
    }

    public void setRefreshToken(String token) {
        setCommonString("refreshToken", token);
    }

    public String getRefreshToken() {
        return getCommonString("refreshToken");
    }

    public void setAccessToken(String token) {
        setCommonString("accessToken", token);
    }

    public String getAccessToken() {
        return getCommonString("accessToken");
    }

    public void setUid(String uid) {
        setCommonString("uid", uid);
    }

    public String getUid() {
        return getCommonString("uid");
    }

    public void setDeivceList(ArrayList<HttpDeviceBean> deivceList) {
        // A null list is written as the JSON text "null", which reads back as null.
        setCommonString("homeDeviceList", new Gson().toJson(deivceList));
    }

    public ArrayList<HttpDeviceBean> getDeviceList() {
        String string = getCommonString("homeDeviceList");
        Type type = new TypeToken<ArrayList<HttpDeviceBean>>() {
        }.getType();
        // Before anything is stored, the string is empty and Gson returns null, so callers have to
        // handle a null list, as clearAllSafety does.
        return new Gson().fromJson(string, type);
    }

    public void setLastReport(String lastReport) {
        // The key is the stored account followed by "Report", so for account "abc" the report sits
        // under "abcReport", and each account keeps its own pending report.
        setCommonString(getAccount() + "Report", lastReport);
    }

    public String getLastReport() {
        return getCommonString(getAccount() + "Report");
    }

    public void setAiMadelList(ArrayList<AiMadeHomeBean> aiMade) {
        setCommonString("aiMade", new Gson().toJson(aiMade));
    }

    public ArrayList<AiMadeHomeBean> getAiMadeList() {
        String string = getCommonString("aiMade");
        Type type = new TypeToken<ArrayList<AiMadeHomeBean>>() {
        }.getType();
        return new Gson().fromJson(string, type);
    }

    public void setCustomModelList(ArrayList<CustomModelHomeBean> customModel) {
        setCommonString("customModel", new Gson().toJson(customModel));
    }

    public ArrayList<CustomModelHomeBean> getCustomModelList() {
        String string = getCommonString("customModel");
        Type type = new TypeToken<ArrayList<CustomModelHomeBean>>() {
        }.getType();
        return new Gson().fromJson(string, type);
    }

    public void setLastHead(String macSn, boolean isAllRoundHead) {
        // The flag is stored under "LastHead" plus the given macSn.
        setCommonBoolean("LastHead" + macSn, isAllRoundHead);
    }

    public boolean getLastHead(String macSn) {
        return getCommonBoolean("LastHead" + macSn);
    }


    public void setFirstLaunch(boolean firstLaunch) {
        setCommonBoolean("firstLaunch", firstLaunch);
    }

    public boolean getFirstLaunch() {
        return getCommonBoolean("firstLaunch");
    }

    public void setAccountDismissGuide(boolean accountDismiss) {
        // The uid alone is used as both the key and the file name.
        setCommonBoolean(getUid(), accountDismiss);
    }

    public boolean getAccountDismissGuide() {
        return getCommonBoolean(getUid());
    }

    public void setFourLevelAgree(boolean agree) {
        setCommonBoolean(getAccount() + "FourLevel", agree);
    }

    public boolean getFourLevelAgree() {
        return getCommonBoolean(getAccount() + "FourLevel");
    }


    public void setProModelAgree(boolean agree) {
        setCommonBoolean(getAccount() + "Pro", agree);
    }

    public boolean getProModelAgree() {
        return getCommonBoolean(getAccount() + "Pro");
    }

    public void setOtaBinType(int binType) {
        // The key uses Constants.currentMac at call time, so the setter and getter must run while
        // the same device is current.
        setCommonInt(Constants.currentMac + "BinType", binType);
    }

    public int getOtaBinType() {
        return getCommonInt(Constants.currentMac + "BinType");
    }

    public void setOtaIndex(int index) {
        setCommonInt(Constants.currentMac + "Index", index);
    }

    public int getOtaIndex() {
        return getCommonInt(Constants.currentMac + "Index");
    }


    public void setAiMade(String aiMade) {
        setCommonString(getUid() + "aiMadeString", aiMade);
    }

    public String getAiMadeString() {
        return getCommonString(getUid() + "aiMadeString");
    }

    public void setModelList(ArrayList<ModeBean> modelList) {
        setCommonString("modelList", new Gson().toJson(modelList));
    }

    public ArrayList<ModeBean> getModelList() {
        String string = getCommonString("modelList");
        Type type = new TypeToken<ArrayList<ModeBean>>() {
        }.getType();
        return new Gson().fromJson(string, type);
    }

    public void setUseSafety(String macSn, String index, boolean useSafety) {
        // For uid "u1", macSn "M" and index "A1", the key is "u1MsafetyA1".
        setCommonBoolean(getUid() + macSn + "safety" + index, useSafety);
    }

    public boolean getUseSafety(String index) {
        MyLog.http("获取安全须知"+getUid()+"///"+Constants.currentMacSN +"safety///"+index);
        // Unlike the setter, the getter takes the device from Constants.currentMacSN, so it only
        // finds a value written for the device that is current now.
        boolean commonBoolean = getCommonBoolean(getUid() + Constants.currentMacSN + "safety" + index);
        MyLog.http("获取值"+commonBoolean);
        return commonBoolean;
    }

    public void setOTAData(String data,String mac,String index){
        // These entries live only in the in-memory map, so they are lost when the process ends.
        Constants.otaDataMap.put("OTABin"+mac+index, data);
    }

    public String  getOTAData(String mac,String index){
        return  (String) Constants.otaDataMap.get("OTABin"+mac+index);
    }

    public void clearAllSafety() {
        MyLog.http("清除安全须知");
        ArrayList<HttpDeviceBean> deviceList = getDeviceList();
        if (deviceList != null && deviceList.size() > 0) {
            for (HttpDeviceBean bean : deviceList) {
                // Only indexes "A1" and "A2" are reset, for each stored device, under the current
                // uid.
                setUseSafety(bean.macSn, "A1",false);
                setUseSafety(bean.macSn, "A2",false);
            }
        }
    }
}
