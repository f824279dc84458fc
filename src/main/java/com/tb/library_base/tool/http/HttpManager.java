package com.tb.library_base.tool.http;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.tb.library_base.bean.BindDeviceBean;
import com.tb.library_base.bean.param.AddCustomParam;
import com.tb.library_base.bean.param.AddMsgParam;
import com.tb.library_base.bean.param.ClearAccountParam;
import com.tb.library_base.bean.param.DeleteParam;
import com.tb.library_base.bean.param.EditNameParam;
import com.tb.library_base.bean.param.FindPsdParam;
import com.tb.library_base.bean.param.LoginRegistCodeParam;
import com.tb.library_base.bean.param.LogoutParam;
import com.tb.library_base.bean.param.PsdLoginRegistParam;
import com.tb.library_base.bean.param.SafetyPrecautionsSettingParam;
import com.tb.library_base.bean.param.SetPsdParam;
import com.tb.library_base.bean.param.SyncStatusParam;
import com.tb.library_base.bean.param.UserParam;
import com.tb.library_base.bean.reportParam.OperationParam;
import com.tb.library_base.bean.response.AppUpdateBean;
import com.tb.library_base.bean.response.BaseResponeBean;
import com.tb.library_base.bean.response.CommonIntResponse;
import com.tb.library_base.bean.response.CommonResponseBean;
import com.tb.library_base.bean.response.GetCodeResponse;
import com.tb.library_base.bean.response.HttpResponseBean;
import com.tb.library_base.bean.response.SafetyResponse;
import com.tb.library_base.common.AppManager;
import com.tb.library_base.common.Constants;
import com.tb.library_base.myInterface.HttpCallBack;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.LanguageUtil;
import com.tb.library_base.tool.MyLog;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.StringUtils;
import com.tb.library_base.tool.ToastUtil;
import com.tb.library_base.tool.ble.ByteTool;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpManager {

    private static final String TAG = "HttpManager";

    /**
     * Listener for the most recent call that goes through baseRequest. It is declared as a raw
     * type, so baseRequest hands it the parsed object with no compile-time check against the
     * caller's class. It is read when the response or failure arrives, not when the request is
     * built.
     */
    private CommonCallBack commonCallBack;
    /**
     * Used only by postMethod's responses and set by getAccessToken. On success it receives an
     * empty HttpResponseBean, because the real result, the token, is written to SharedHelper
     * instead.
     */
    private HttpCallBack httpCallBack;

    /**
     * Set by downloadFile and read from its OkHttp callback. Every use is null-checked, so a null
     * listener means the download result simply goes unreported.
     */
    private DownloadOtaCallBack downloadOtaCallBack;

    /**
     * Shared transport-failure handler for baseRequest and postMethod. It picks the error constant
     * passed to HttpErrorUtil.detailFailure from the IOException's message text alone.
     * downloadFile and uploadFile do not call it.
     */
    private void errorFunc(IOException e) {

        // Failures whose message mentions the certificate path validation exception are dropped
        // here without calling HttpErrorUtil. The caller's own onFailure still runs afterwards.
        if (e.getMessage().contains("security.cert.CertPathValidatorException")) {
            // certificate validation errors are not reported
        } else {
            // Only an exact match counts: "Connection reset" maps to Http_network_error. Timeouts,
            // unknown hosts and any other text, including "Connection reset by peer", fall through
            // to Service_exception.
            if (e.getMessage().equals("Connection reset")) {
                HttpErrorUtil.detailFailure(Constants.Http_network_error);
            } else {
                HttpErrorUtil.detailFailure(Constants.Service_exception);
            }
        }
    }

    /**
     * Result listener for every baseRequest call. onResponse gets the fastjson-parsed instance of
     * the class the caller passed in, even when that body reports success as false; in that case
     * onFailure follows on the same listener, so one request can fire both methods. Both run on an
     * OkHttp worker thread, not the main thread.
     */
    public interface CommonCallBack<T> {
        void onFailure();

        void onResponse(T response);
    }

    /**
     * Listener for downloadFile. success fires only after the firmware bytes have been saved and
     * passed to ByteTool. onFailure fires for transport errors, a non-2xx status, or an
     * IOException while reading the body.
     */
    public interface DownloadOtaCallBack {
        void onFailure();

        void success();
    }

    /**
     * 获取自己en服务accessToken
     *
     */
    public void getAccessToken(String code, String refresh_token, HttpCallBack httpCallBack) {
        // Stored in the field that postMethod's callback reads, so it must be set before
        // postMethod enqueues the call.
        this.httpCallBack = httpCallBack;
        Map<String, Object> map = new HashMap<>();
        // A null refresh_token selects the authorization-code grant. Any non-null value, even an
        // empty one, selects the refresh grant and is sent alongside it.
        if (refresh_token == null) {
            map.put("grant_type", "authorization_code");
        } else {
            map.put("grant_type", "refresh_token");
            map.put("refresh_token", refresh_token);
        }
        map.put("client_id", "YOUR_CLIENT_ID");
        map.put("client_secret", "YOUR_CLIENT_SECRET");
        // code is put in both cases. If it is null, postMethod writes the bare key with no '=', so
        // the form still contains "code".
        map.put("code", code);


        String url = Constants.requestHeaderUrl + "mry/auth/token/getAccessToken";
        // Sent as a urlencoded form through postMethod with no access_token header. On success,
        // the returned token replaces the stored one in SharedHelper.
        postMethod(url, map);
    }

    /**
     * 获取所有设备列表
     *
     */
    public <T> T getBindList(Class<T> clazz, CommonCallBack commonCallBack) {
        // Each method that uses baseRequest stores its listener first, because baseRequest takes
        // none and reads this field later.
        this.commonCallBack = commonCallBack;
        // The token and language are read at build time, so a token refreshed after this line does
        // not affect this request.
        Request.Builder builder = new Request.Builder().addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage());

        String url = Constants.requestHeaderUrl + "mry/userMacMatches/getUserMacMatchesList";
        MyLog.http("获取设备列表:" + url);
        // HttpUrl.parse returns null for a malformed URL, which would throw here.
        // Constants.requestHeaderUrl must be a valid http or https base ending in a slash, since
        // the path is appended by plain concatenation.
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        // addQueryParameter percent-encodes the value, unlike the hand-built query string in
        // downloadFile.
        builder1.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        builder.url(builder1.build());
        // baseRequest only enqueues and returns null; the parsed list reaches the caller through
        // commonCallBack.onResponse.
        return baseRequest(clazz, builder.build());
    }

    /**
     * 绑定设备
     *
     */
    public <T> T bindDevice(String bluetoothName, String macBluetooth, String macSn, String macVersion, String treatmentHeadSn, String hardwareVersion,
                            String macOtaCheckCode, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        // The local named JSON holds the media type and shadows the fastjson JSON class import
        // inside this method. The same pattern recurs in the other JSON-body methods.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String url = Constants.requestHeaderUrl + "mry/userMacMatches/syncUserMacmatchesInfo";

        BindDeviceBean bindDeviceBean = new BindDeviceBean();
        bindDeviceBean.macSn = macSn;
        // uid goes in as the string stored in SharedHelper, whereas several other bodies here
        // parse it to a long first.
        bindDeviceBean.uid = SharedHelper.getInstance().getUid();
        bindDeviceBean.macVersion = macVersion;
        bindDeviceBean.macBluetooth = macBluetooth;
        bindDeviceBean.bluetoothName = bluetoothName;
        // An empty or null treatmentHeadSn leaves the bean's default in place. If that default is
        // null, Gson leaves the key out of the JSON, because it skips nulls unless configured
        // otherwise.
        if (!StringUtils.isEmpty(treatmentHeadSn)) {
            bindDeviceBean.treatmentHeadSn = treatmentHeadSn;
        }
        bindDeviceBean.hardwareVersion = hardwareVersion;
        bindDeviceBean.macOtaCheckCode = macOtaCheckCode;
        // param is reused in the log line below, so the logged JSON matches the body exactly.
        String param = new Gson().toJson(bindDeviceBean);
        RequestBody body = okhttp3.RequestBody.create(JSON, param);

        Request.Builder builder = new Request.Builder().url(url).addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .post(body);
        MyLog.http("绑定设备: " + url +  "---param: " + param);
        return baseRequest(clazz, builder.build());
    }

    /**
     * 更新用户信息
     *
     */
    public <T> T updateUserInfo(UserParam userParam, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // Serialized with fastjson, while the other bean bodies use Gson. The two libraries pick
        // up fields differently (fastjson goes through getters, Gson reads fields), so switching
        // serializers can change this payload.
        String jsonParam = JSON.toJSONString(userParam);
        RequestBody body = okhttp3.RequestBody.create(mediaType, jsonParam);
        String url = Constants.requestHeaderUrl + "mry/userInfo/insertOrUpdateUserInfo";
        MyLog.http("更新用户信息：" + jsonParam);
        MyLog.http("param: " + jsonParam);
        Request request = new Request.Builder().url(url).addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .post(body)
                .build();
        return baseRequest(clazz, request);
    }

    /**
     * 获取是否显示安全须知
     *
     */
    public <T> T getUserOperateSafetyPrecautionsSetting(String macSn, String headType, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        Request.Builder builder = new Request.Builder().addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage());

        String url = Constants.requestHeaderUrl + "mry/userOperateSafetyPrecautionsSetting/getUserOperateSafetyPrecautionsSetting";
        MyLog.http("获取用户是否显示安全须知:" + url);
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        // A null macSn or headType is sent as a bare parameter name with no value, which is how
        // HttpUrl.Builder treats a null value.
        builder1.addQueryParameter("macSn", macSn);
        builder1.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        builder1.addQueryParameter("headType", headType);
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * 设置用户隐藏安全须知
     *
     */
    public <T> T hideUserOperateSafetyPrecautionsSetting(String macSn, String headType, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        SafetyPrecautionsSettingParam param = new SafetyPrecautionsSettingParam();
        // Long.parseLong throws NumberFormatException in the caller when the stored uid is empty
        // or not numeric, before any request is sent. The same holds for every method here that
        // parses uid this way.
        param.uid = Long.parseLong(SharedHelper.getInstance().getUid());
        param.macSn = macSn;
        param.headType = headType;

        RequestBody body = okhttp3.RequestBody.create(JSON, new Gson().toJson(param));
        String url = Constants.requestHeaderUrl + "mry/userOperateSafetyPrecautionsSetting/hideUserOperateSafetyPrecautionsSetting";
        MyLog.http("设置用户隐藏安全须知: " + url);
        Request request = new Request.Builder().url(url)
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .post(body)
                .build();
        return baseRequest(clazz, request);
    }

    /**
     * 设备的OTA详情
     *
     */
    public <T> T getOtaInfoFromDevice(Class<T> clazz, CommonCallBack commonCallBack) {
        // With no current device this returns null at once: no request is sent, and the listener
        // is neither stored nor ever called, so callers must handle that case themselves.
        if (Constants.httpDevice == null) return null;
        this.commonCallBack = commonCallBack;
        Request.Builder builder = new Request.Builder().addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage());
        String url = Constants.requestHeaderUrl + "ota/upgrade/getOtaVersionByProductPlatform";
        MyLog.http("获取OTA详情: " + url);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        urlBuilder.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        // productPlatform is a fixed literal, shared with getHistoryVersionInfo.
        urlBuilder.addQueryParameter("productPlatform", "A1");
        urlBuilder.addQueryParameter("macSn", Constants.httpDevice.macSn);
        MyLog.http("macSn: " + Constants.httpDevice.macSn);
        builder.url(urlBuilder.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * Fetches a firmware image without any headers, passing uid and token as query parameters
     * instead, and holds the whole body in memory before handing it on.
     */
    public void downloadFile(String url, DownloadOtaCallBack downloadOtaCallBack) {
        this.downloadOtaCallBack = downloadOtaCallBack;
        MyLog.http("开始下载bin文件: " + url);
        // The query is appended by string concatenation with '?', so url must not already carry a
        // query, and uid and token are not percent-encoded. Example: a URL ending in f.bin, with
        // uid 7 and token abc, becomes f.bin?uid=7&access_token=abc.
        url = url + "?" + "uid=" + SharedHelper.getInstance().getUid() + "&access_token=" + SharedHelper.getInstance().getAccessToken();
        Request request = new Request.Builder().url(url).build();
        // Uses the shared client directly rather than baseRequest, so neither errorFunc nor
        // HttpErrorUtil sees download failures; only the download listener does.
        Constants.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLog.http("downloadFile-onFailure: " + e.getMessage());
                if (HttpManager.this.downloadOtaCallBack != null) {
                    HttpManager.this.downloadOtaCallBack.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any 2xx status counts as success. Other codes go to the else branch without the
                // body content being read.
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    // contentLength is -1 when the server sends no length; the real size is logged
                    // again after reading.
                    MyLog.http("ota Size: " + String.format("文件类型为%s，文件大小为%d", body.contentType().toString(), body.contentLength()));
                    try {
                        // bytes() reads the whole body into memory and closes it. An IOException
                        // while reading is caught below and reported as a failure.
                        byte[] ota = response.body().bytes();
                        MyLog.http("ota 的大小： " + ota.length);
                        // The data is saved through CommonUtil first, then handed to ByteTool, and
                        // only after both return is success reported.
                        CommonUtil.saveOtaBinData(ota);
                        ByteTool.getInstance().otaValue(ota);
                        if (HttpManager.this.downloadOtaCallBack != null){
                            HttpManager.this.downloadOtaCallBack.success();
                        }
                    } catch (IOException e) {
                        MyLog.http("onResponse-onFailure: " + e.getMessage());
                        if (HttpManager.this.downloadOtaCallBack != null) {
                            HttpManager.this.downloadOtaCallBack.onFailure();
                        }
                    }
                } else {
                    // These lines log the status message, the body object reference and the
                    // response summary; the body content itself is not read here.
                    MyLog.http("onResponse-onFailure: " + response.message());
                    MyLog.http("onResponse-onFailure: " + response.body());
                    MyLog.http("onResponse-onFailure: " + response.toString());
                    if (HttpManager.this.downloadOtaCallBack != null) {
                        HttpManager.this.downloadOtaCallBack.onFailure();
                    }
                }
            }
        });
    }

    /**
     * 判断设备是否需要OTA升级
     *
     */
    public <T> T isShowDeviceOtaUpgrade(Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        Request.Builder builder = new Request.Builder().addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage());
        String url = Constants.requestHeaderUrl + "mry/userOtaOperateSetting/isShowDeviceOtaUpgrade";
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        builder1.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        // Reads Constants.httpDevice without the null check that getOtaInfoFromDevice has, so a
        // missing device throws NullPointerException in the caller.
        builder1.addQueryParameter("macSn", Constants.httpDevice.macSn);
        MyLog.http("macSn: " + Constants.httpDevice.macSn);
        MyLog.http("isShowDeviceOtaUpgrade:" + url);
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * 查询报告列表
     *
     */
    public <T> T getReportList(int pageNum, int pageSize, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        // Unlike the other authenticated GET builders here, this request gets no content-language
        // header.
        Request.Builder builder = new Request.Builder().addHeader("access_token", SharedHelper.getInstance().getAccessToken());
        String url = Constants.requestHeaderUrl + "mry/nursingRecordInfo/queryRecordByPage";
        MyLog.http("获取报告列表:" + url);
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        builder1.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        // The ints become query strings by concatenation: pageNum 2 and pageSize 20 give
        // pageNum=2&pageSize=20.
        builder1.addQueryParameter("pageNum", pageNum + "");
        builder1.addQueryParameter("pageSize", pageSize + "");
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * 查询报告详情
     *
     */
    public <T> T getReportDetailFromId(String reportIndex, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        Request.Builder builder = new Request.Builder().addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage());
        String url = Constants.requestHeaderUrl + "mry/nursingRecordInfo/queryRecordByReportIndex";
        MyLog.http("获取报告详情: " + url);
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        builder1.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        builder1.addQueryParameter("reportIndex", reportIndex);
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * 设置用户操作权限
     *
     */
    public <T> T setUserOperateSetting(Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        OperationParam param = new OperationParam();
        param.uid = Long.parseLong(SharedHelper.getInstance().getUid());
        // Requires Constants.httpDevice to be set; its userMacMatchId goes into the body.
        param.userMacMatchId = Constants.httpDevice.userMacMatchId;
        // Always true, so this call can only switch the flag on; nothing here sends false.
        param.isUseTapPosition123 = true;

        RequestBody body = okhttp3.RequestBody.create(JSON, new Gson().toJson(param));
        // Built on Constants.serverUrl with a robot/ prefix instead of requestHeaderUrl, as is
        // getUserOperateSetting, so these two calls can target a different base than the rest.
        String url = Constants.serverUrl + "robot/mry/userMacMatchesSetting/syncUserMacMatchesSetting";
        MyLog.http("设置用户挡位权限: " + url);
        Request request = new Request.Builder().url(url)
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .post(body)
                .build();
        return baseRequest(clazz, request);
    }

    /**
     * 获取用户操作权限
     *
     */
    public <T> T getUserOperateSetting(Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        Request.Builder builder = new Request.Builder().addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage());
        String url = Constants.serverUrl + "robot/mry/userMacMatchesSetting/getUserMacMatchesSetting";
        MyLog.http("获取用户挡位权限: " + url);
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        builder1.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        // The id is converted with String.valueOf, so an id of 15 is sent as userMacMatchId=15.
        builder1.addQueryParameter("userMacMatchId", String.valueOf(Constants.httpDevice.userMacMatchId));
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * 获取用户信息
     *
     */
    public <T> T getUserMsg(Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        AppManager.Companion.getAppContext();
        Request.Builder builder = new Request.Builder()
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage());
        String url = Constants.requestHeaderUrl + "mry/userInfo/queryUserInfoByUid";
        MyLog.http("获取用户信息：" + url);
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        builder1.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }


    /**
     * 设置通知消息
     *
     */
    public <T> T addMessage(String topic, String message, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        AddMsgParam param = new AddMsgParam();
        // The body carries the stored account and uid next to the caller's topic and message;
        // addLevelMessage also arrives here.
        param.account = SharedHelper.getInstance().getAccount();
        param.uid = Long.parseLong(SharedHelper.getInstance().getUid());
        param.topic = topic;
        param.message = message;

        String json = new Gson().toJson(param);
        RequestBody body = okhttp3.RequestBody.create(JSON, json);
        String url = Constants.requestHeaderUrl + "mry/notice/system/add";
        MyLog.http("addMessage: " + url + "---param: " + json);
        Request request = new Request.Builder().url(url)
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .post(body)
                .build();
        return baseRequest(clazz, request);
    }

    /**
     * 注销账号
     *
     */
    public <T> T accountWriteOff(String account, String uid, String code, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        ClearAccountParam param = new ClearAccountParam();
        // Only the account and verification code go in the body; the uid argument is not part of
        // it.
        param.account = account;
        param.verificationCode = code;

        RequestBody body = okhttp3.RequestBody.create(JSON, new Gson().toJson(param));
        String url = Constants.requestHeaderUrl + "mry/user/cancellation";
        MyLog.http("注销账号: " + url);
        Request request = new Request.Builder().url(url)
                .addHeader("access_token", uid)
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .post(body)
                .build();

        return baseRequest(clazz, request);
    }

    /**
     * 退出登录
     *
     */
    public <T> T logOut(Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        LogoutParam param = new LogoutParam();
        // Only the stored account goes in the body; the token travels in the header as usual.
        param.account = SharedHelper.getInstance().getAccount();

        RequestBody body = okhttp3.RequestBody.create(JSON, new Gson().toJson(param));
        String url = Constants.requestHeaderUrl + "mry/user/logout";
        MyLog.http("退出登录: " + url);
        Request request = new Request.Builder().url(url)
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .post(body)
                .build();
        return baseRequest(clazz, request);
    }

    /**
     * 解绑设备
     *
     */
    public <T> T unbindDevice(Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;

        DeleteParam param = new DeleteParam();
        param.matchId = Constants.httpDevice.userMacMatchId;
        param.uid = Long.parseLong(SharedHelper.getInstance().getUid());

        // This JSON is built only for the log line. The request body is the form below, carrying
        // the same uid and matchId.
        String json = new Gson().toJson(param);
        String url = Constants.requestHeaderUrl + "mry/userMacMatches/deleteUserMacMatchesInfo";
        MyLog.http("解绑设备: " + url + "---param: " + json);

        // Sent as a form body on a DELETE request, which OkHttp permits.
        FormBody body_update = new FormBody.Builder()
                .add("uid", SharedHelper.getInstance().getUid())
                .add("matchId", Constants.httpDevice.userMacMatchId + "")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .delete(body_update)
                .build();

        return baseRequest(clazz, request);
    }

    /**
     * 根据报告编号删除护理记录
     *
     */
    public <T> T deleteRecordByReportIndex(String reportIndex, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;

        String url = Constants.requestHeaderUrl + "mry/nursingRecordInfo/deleteRecordByReportIndex";
        MyLog.http("根据护理编号删除护理记录: " + url);
        // The record is chosen by uid plus reportIndex, both sent as form fields of a DELETE.
        FormBody body_update = new FormBody.Builder()
                .add("uid", SharedHelper.getInstance().getUid())
                .add("reportIndex", reportIndex)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .delete(body_update)
                .build();
        return baseRequest(clazz, request);
    }

    /**
     * 清空当前用户的所有护理记录
     *
     */
    public <T> T deleteRecordByUid(Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;

        String url = Constants.requestHeaderUrl + "mry/nursingRecordInfo/deleteRecordByUid";
        MyLog.http("清空当前用户的所有护理记录: " + url);
        // Only uid is sent; unlike deleteRecordByReportIndex, there is no record selector.
        FormBody body_update = new FormBody.Builder()
                .add("uid", SharedHelper.getInstance().getUid())
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .delete(body_update)
                .build();
        return baseRequest(clazz, request);
    }

    /**
     * 查询App在服务器上对应的版本信息
     *
     */
    public <T> T getVersionFromService(Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;

        Request.Builder builder = new Request.Builder().addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage());
        String url = Constants.requestHeaderUrl + "mry/apkUpgrade/getVersion";
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        builder1.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        // type is fixed to android, matching isAppForceUpgrade.
        builder1.addQueryParameter("type", "android");
        MyLog.http("获取App在服务器上对应的版本信息:" + url);
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * 同步用户Ota升级状态
     *
     */
    public <T> T syncUserOtaUpgradeStatus(String version, String status, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        SyncStatusParam param = new SyncStatusParam();
        // The device serial comes from Constants.httpDevice and the app version from CommonUtil.
        // version and status are passed through exactly as given.
        param.macSn = Constants.httpDevice.macSn;
        param.uid = Long.parseLong(SharedHelper.getInstance().getUid());
        param.upgradeVersion = version;
        param.upgradeStatus = status;
        param.appVersion = CommonUtil.getAppVersion();

        String json = new Gson().toJson(param);
        RequestBody body = okhttp3.RequestBody.create(JSON, json);
        // The path starts with user/ota rather than mry/, still under requestHeaderUrl.
        String url = Constants.requestHeaderUrl + "user/ota/status/syncUserOtaUpgradeStatus";
        MyLog.http("syncUserOtaUpgradeStatus: " + url + "---param: " + json);
        Request request = new Request.Builder().url(url)
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .post(body)
                .build();
        return baseRequest(clazz, request);
    }

    /**
     * 查询历史版本OTA信息
     *
     */
    public <T> T getHistoryVersionInfo(String currentOtaVersion, String currentHardwareVersion, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;

        Request.Builder builder = new Request.Builder().addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage());
        String url = Constants.requestHeaderUrl + "ota/history/upgrade/getOtaHistoryVersionByProductPlatform";
        MyLog.http("getHistoryVersionInfo：" + url);
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        builder1.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        builder1.addQueryParameter("productPlatform", "A1");
        // Does not read Constants.httpDevice, because both versions come from the caller, so this
        // call works without a current device.
        builder1.addQueryParameter("hardwareVersion", currentHardwareVersion);
        builder1.addQueryParameter("otaHistoryVersion", currentOtaVersion);
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * 判断固件是否需要强制OTA升级
     *
     */
    public <T> T queryForceOtaFirmwareVersionInfo(Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        Request.Builder builder = new Request.Builder().addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage());
        String url = Constants.requestHeaderUrl + "ota/upgrade/isDeviceForceOtaUpgrade";
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        builder1.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        // Same httpDevice precondition as isShowDeviceOtaUpgrade: a null device throws before
        // anything is enqueued.
        builder1.addQueryParameter("macSn", Constants.httpDevice.macSn);
        MyLog.http("macSn: " + Constants.httpDevice.macSn);
        MyLog.http("判断设备是否需要强制OTA升级:" + url);
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * App是否需要强制升级
     *
     */
    public <T> T isAppForceUpgrade(Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;

        Request.Builder builder = new Request.Builder().addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage());
        String url = Constants.requestHeaderUrl + "mry/apkUpgrade/isAppForceUpgrade";
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        builder1.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        builder1.addQueryParameter("type", "android");
        // The current app version from CommonUtil goes in the query next to the fixed type.
        builder1.addQueryParameter("version", CommonUtil.getAppVersion());
        MyLog.http("isAppForceUpgrade:" + url);
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * 修改绑定设备的蓝牙名称
     *
     */
    public <T> T modifyDeviceName(String name, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        EditNameParam param = new EditNameParam();
        param.uid = Long.parseLong(SharedHelper.getInstance().getUid());
        // The device is picked by the current device's macBluetooth plus uid, and the new name
        // goes in macName.
        param.macBluetooth = Constants.httpDevice.macBluetooth;
        param.macName = name;

        RequestBody body = okhttp3.RequestBody.create(JSON, new Gson().toJson(param));
        String url = Constants.requestHeaderUrl + "mry/mac/modifyMacNameByUidAndMacBluetooth";
        MyLog.http("用户修改绑定的蓝牙设备名称: " + url);
        Request request = new Request.Builder().url(url)
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .post(body)
                .build();
        return baseRequest(clazz, request);
    }

    /**
     * 注册并登陆
     */
    public <T> T loginAndRegistWithCode(String account, String verificationCode, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        LoginRegistCodeParam param = new LoginRegistCodeParam();
        param.account = account;
        param.verificationCode = verificationCode;
        // Device and app details come from Constants and CommonUtil. No access_token header is
        // attached, so this works with no stored token.
        param.phoneSystem = Constants.SystemVersion;
        param.phoneModel = Constants.MODEL;
        param.appVersion = CommonUtil.getAppVersion();

        RequestBody body = okhttp3.RequestBody.create(JSON, new Gson().toJson(param));
        String url = Constants.requestHeaderUrl + "mry/user/registerLoginByPhoneCode";
        MyLog.http("验证码注册并登录: " + url);
        // Logs the full parameter JSON, including the verification code, by serializing the param
        // a second time.
        MyLog.http("参数: " + new Gson().toJson(param));
        Request request = new Request.Builder().url(url)
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .post(body)
                .build();
        return baseRequest(clazz, request);
    }

    /**
     * 找回密码后，再次登录
     */
    public <T> T findPsdloginAndRegist(String account, String verificationCode, String passWord, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        FindPsdParam param = new FindPsdParam();
        param.account = account;
        param.verificationCode = verificationCode;
        // Sends account, code and new password together in one JSON body, again with no
        // access_token header.
        param.passWord = passWord;
        param.phoneSystem = Constants.SystemVersion;
        param.phoneModel = Constants.MODEL;
        param.appVersion = CommonUtil.getAppVersion();

        RequestBody body = okhttp3.RequestBody.create(JSON, new Gson().toJson(param));
        String url = Constants.requestHeaderUrl + "mry/user/registerLoginByPhoneCodeAndPassWord";
        MyLog.http("找回密码并登录: " + url);
        Request request = new Request.Builder().url(url)
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .post(body)
                .build();
        return baseRequest(clazz, request);
    }

    /**
     * 通过密码登录并注册
     */
    public <T> T loginAndRegistWithPsd(String account, String password, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        PsdLoginRegistParam param = new PsdLoginRegistParam();
        param.account = account;
        param.passWord = password;
        param.phoneSystem = Constants.SystemVersion;
        param.phoneModel = Constants.MODEL;
        param.appVersion = CommonUtil.getAppVersion();

        String json = new Gson().toJson(param);
        RequestBody body = okhttp3.RequestBody.create(JSON, json);
        String url = Constants.requestHeaderUrl + "mry/user/registerLoginWithPassWord";
        Request request = new Request.Builder().url(url)
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .post(body)
                .build();
        MyLog.http("通过密码注册并登录：" + url);
        // Only the account is logged; the password stays out of the log line.
        MyLog.http("param: account=" + account);
        return baseRequest(clazz, request);
    }

    /**
     * 游客模式登录获取authCode
     */
    public <T> T visitorLogin(String account, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // Reuses PsdLoginRegistParam without setting passWord, so that field keeps the bean's
        // default; if the default is null, Gson omits it.
        PsdLoginRegistParam param = new PsdLoginRegistParam();
        param.phoneSystem = Constants.SystemVersion;
        param.account = account;
        param.phoneModel = Constants.MODEL;
        param.appVersion = CommonUtil.getAppVersion();

        String json = new Gson().toJson(param);
        RequestBody body = okhttp3.RequestBody.create(JSON, json);
        String url = Constants.requestHeaderUrl + "mry/user/guestLogin";
        Request request = new Request.Builder().url(url)
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .post(body)
                .build();
        MyLog.http("游客模式登录获取authCode：" + url);
        MyLog.http("param：" + json);
        return baseRequest(clazz, request);
    }


    /**
     * Map.forEach needs API level 24. The annotation suppresses lint's NewApi warning for it
     * rather than guarding the call.
     */
    @SuppressLint("NewApi")
    public void postMethod(String url, Map<String, Object> params) {
      // 构建请求体
        StringBuilder stringBuilder = new StringBuilder();
        // Map转合适的请求体格式
        params.forEach((key, value) -> {
            // The separator goes before every pair but the first. Example: entries a=1 then b=null
            // give "a=1&b". Pair order follows HashMap iteration, not insertion.
            if (stringBuilder.length() != 0) {
                stringBuilder.append('&');
            }
            stringBuilder.append(key);
            if (value != null) {
                stringBuilder.append('=');
                // Values are written with toString and no percent-encoding, so they reach the
                // server exactly as given.
                stringBuilder.append(value);
            }
        });
        // Sent as application/x-www-form-urlencoded, with no access_token or content-language
        // header.
        RequestBody requestBody = RequestBody
                .create(MediaType.get("application/x-www-form-urlencoded"), stringBuilder.toString());

        Request request = new Request.Builder()
                .url(url).post(requestBody).build();

        Constants.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLog.http("onFailure: ");
                // The failure is reported through errorFunc before the listener is notified.
                errorFunc(e);
                if (httpCallBack != null)
                    httpCallBack.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                MyLog.http("onResponse: ");
                Gson gson = new Gson();
                // The status code is never checked; success is judged only by whether access_token
                // appears in the body. An empty body makes Gson return null and takes the failure
                // branch, while malformed JSON throws JsonSyntaxException out of this callback.
                CommonResponseBean bean = gson.fromJson(result, CommonResponseBean.class);
                if (bean != null && bean.access_token != null) {
                    // The new token is stored before the listener runs, so code in onResponse can
                    // already read it from SharedHelper.
                    SharedHelper.getInstance().setAccessToken(bean.access_token);
                    if (httpCallBack != null)
                        httpCallBack.onResponse(new HttpResponseBean());
                } else {
                    HttpErrorUtil.detailFailure(Constants.Service_exception);
                    if (httpCallBack != null) {
                        httpCallBack.onFailure();
                    }
                }
            }
        });
    }

    /**
     * 更新报告
     */
    public <T> T updateReport(String param, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // The raw JSON is saved as the last report before sending and stays saved after success.
        // baseRequest clears it only for codes T400039 and T400021.
        SharedHelper.getInstance().setLastReport(param);
        // param must already be JSON text; it is sent as is.
        RequestBody body = okhttp3.RequestBody.create(JSON, param);
        String url = Constants.requestHeaderUrl + "mry/nursingRecordInfo/syncNursingRecordInfo";
        MyLog.http("上传报告: " + url);
        MyLog.http("param: " + param);
        Request request = new Request.Builder().url(url)
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .post(body)
                .build();
        return baseRequest(clazz, request);
    }

    /**
     * 获取推送消息列表
     */
    public <T> T queryMessageByPage(String pageNum, String pageSize, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        Request.Builder builder = new Request.Builder().addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage());
        String url = Constants.requestHeaderUrl + "mry/notice/system/queryByPage";
        MyLog.http("queryMessageByPage: " + url);
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        // Paged by the stored account, not uid. The page values are strings passed straight into
        // the query.
        builder1.addQueryParameter("account", SharedHelper.getInstance().getAccount());
        builder1.addQueryParameter("pageNum", pageNum);
        builder1.addQueryParameter("pageSize", pageSize);
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * 护理统计，获取最后一天的日期
     */
    public <T> T getLastDate(Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        Request.Builder builder = new Request.Builder().addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage());
        String url = Constants.requestHeaderUrl + "mry/nursingRecordInfo/getLastTimeInterval";
        MyLog.http("getLastDate:" + url);
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        builder1.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * 设置用户登录密码
     */
    public <T> T setPassword(String uid, String password, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        SetPsdParam setPsdParam = new SetPsdParam();
        setPsdParam.uid = uid;
        setPsdParam.passWord = password;
        // agreementPassWord is given the same value as passWord.
        setPsdParam.agreementPassWord = password;
        RequestBody body = okhttp3.RequestBody.create(JSON, new Gson().toJson(setPsdParam));



        String url = Constants.requestHeaderUrl + "mry/user/setPassWord";
        MyLog.http("setPassword: " + url);
        // Only uid is logged, not the password.
        MyLog.http("参数: uid=" + uid);
        Request request = new Request.Builder().url(url)
                .addHeader("access_token",SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .post(body)
                .build();
        return baseRequest(clazz, request);
    }

    /**
     * Enqueues the request on Constants.client and returns null at once. All results go to the
     * commonCallBack field as it stands when OkHttp calls back. Bodies are parsed by fastjson into
     * clazz, which must extend BaseResponeBean because the result is cast to it to read success,
     * code and msg. Any other class throws ClassCastException, which is caught below and treated
     * as a service error.
     */
    private <T> T baseRequest(Class<T> clazz, Request request) {

        Constants.client.newCall(request).enqueue(new Callback() {

            public void onFailure(Call call, IOException e) {
                // For transport failures, errorFunc picks the generic error and then the
                // listener's onFailure runs.
                MyLog.http("onFailure: " + e.getMessage());
                errorFunc(e);
                if (null != commonCallBack) {
                    commonCallBack.onFailure();
                }
            }

            public void onResponse(Call call, Response response) throws IOException {
                // Status codes are not checked, so any body, even from a 4xx or 5xx reply, goes to
                // the parser; string() also closes the response.
                String result = response.body().string();
                MyLog.http(result);
                try {

                    // fastjson returns null for an empty body, which is handled as a failure
                    // below; malformed JSON throws and lands in the catch.
                    Object parsed = JSON.parseObject(result, clazz);
                    BaseResponeBean bean = (BaseResponeBean) parsed;

                    if (bean == null) {
                        MyLog.http("bean == null");
                        if (null != commonCallBack) {
                            commonCallBack.onFailure();
                        }
                    } else {
                        // Called for every non-null parse, whatever success holds; error handling
                        // comes after it.
                        if (null != commonCallBack) {
                            commonCallBack.onResponse(parsed);
                        }

                        // AppUpdateBean replies end here, so their success flag never triggers
                        // HttpErrorUtil, onFailure or a toast.
                        if (bean.getClass().equals(AppUpdateBean.class)) {
                            return;
                        }

                        if (!bean.success) {

                            // Every unsuccessful reply reaches HttpErrorUtil and the listener's
                            // onFailure. The checks after this only decide whether a toast with
                            // bean.msg follows.
                            HttpErrorUtil.detailFailure(bean.code);
                            if (null != commonCallBack) {
                                commonCallBack.onFailure();
                            }
                            // Each early return from here on suppresses only the toast, since
                            // error reporting and onFailure have already run.
                            if(bean.code.equals("T10044")){
                                return;
                            }
                            // T100031 skips the toast unless the reply class is SafetyResponse or
                            // GetCodeResponse; for those two classes it continues on to the toast.
                            if (!bean.getClass().equals(SafetyResponse.class)&&!bean.getClass().equals(GetCodeResponse.class)&&bean.code.equals("T100031")) {
                                MyLog.http("操作频繁1");
                                return;
                            }

                            if (clazz.equals(CommonIntResponse.class) && bean.code.equals("T100031")) {
                                MyLog.http("操作频繁2");
                                return;
                            }

                            if(bean.code.equals("T40027")){
                                return;
                            }
                            if(bean.code.equals("T10016")){
                                return;
                            }

                            // T100024 is silenced only while Constants.isTestUrl is true;
                            // otherwise it is toasted.
                            if(Constants.isTestUrl&&bean.code.equals("T100024")){
                                return;
                            }

                            // These two codes also clear the report saved by updateReport, and the
                            // toast still follows.
                            if(bean.code.equals("T400039")||bean.code.equals("T400021")){
                                SharedHelper.getInstance().setLastReport("");
                            }

                            // Any code not matched above shows the server's msg text.
                            ToastUtil.showToast(bean.msg);
                        }
                    }

                } catch (Exception e) {
                    // Reached for malformed JSON, a class that does not extend BaseResponeBean, or
                    // an exception thrown inside the listener's onResponse. Each case is followed
                    // by a service error report and onFailure.
                    MyLog.http("Exception--" + e.getMessage());
                    e.printStackTrace();
                    HttpErrorUtil.detailFailure(Constants.Service_exception);
                    if (null != commonCallBack) {
                        commonCallBack.onFailure();
                    }
                }

            }
        });
        // Always null: the generic return type only echoes clazz, and there is no synchronous
        // result.
        return null;
    }

    /**
     * 获取接口命令列表
     */
    public <T> T getModelList(Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        Request.Builder builder = new Request.Builder()
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage());
        String url = Constants.requestHeaderUrl + "deepSeek/model/editList";
        MyLog.http("语言" + LanguageUtil.getSystemLanguage());
        MyLog.http("getModelList:" + url);
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        // A GET keyed by the stored uid, with the same header pair as the other authenticated
        // GETs; getAiMadelList and getGroupCustomizeModelList follow the same shape on their own
        // paths.
        builder1.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * 获取个人模式自定义模式列表
     */
    public <T> T getAiMadelList(Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        Request.Builder builder = new Request.Builder()
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage());

        String url = Constants.requestHeaderUrl + "deepSeek/groupAiModel/list";
        MyLog.http("getAiMadelList:" + url);
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        builder1.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * 设置护理模式列表
     */
    public <T> T editModelList(String param, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        String url = Constants.requestHeaderUrl + "deepSeek/resident/model/add";
        MyLog.http("editModelList:" + url);
        MyLog.http("param:" + param);
        MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
// 创建 RequestBody
        RequestBody jsonRequestBody = RequestBody.create(jsonType, param);
        // param is sent verbatim as the JSON body, so callers must pass text that is already
        // serialized JSON.
        Request request = new Request.Builder().url(url)
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .post(jsonRequestBody).build();
        return baseRequest(clazz,request);
    }

    /**
     * 创建自定义模式
     */
    public <T> T addCustomModel(AddCustomParam param, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        // Serialized once for the body and again for the log. Both use default Gson settings, so
        // they produce the same text.
        String json = new Gson().toJson(param);
        // 创建 RequestBody，指定 JSON 媒体类型
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json
        );
        String url = Constants.requestHeaderUrl + "deepSeek/customize/model/add";
        MyLog.http("添加用户自定义模式: " + url);
        MyLog.http("param: "+new Gson().toJson(param));
        Request request = new Request.Builder().url(url)
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .post(body).build();
        return baseRequest(clazz, request);
    }


    /**
     * 获取用户自定义模式列表
     */
    public <T> T getGroupCustomizeModelList(Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        Request.Builder builder = new Request.Builder()
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage());
        String url = Constants.requestHeaderUrl + "deepSeek/groupCustomizeModel/list";
        MyLog.http("getGroupCustomizeModelList:" + url);
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        builder1.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * deepSeek对话接口
     */
    public <T> T deepSeekResponsive(Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        Request.Builder builder = new Request.Builder()
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken());
        String url = Constants.requestHeaderUrl + "deepSeek/chatWeb";
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        builder1.addQueryParameter("uid", SharedHelper.getInstance().getUid());
        // promptWord and chatId are fixed literals, not parameters, so every call sends the same
        // query and only uid varies.
        builder1.addQueryParameter("promptWord", "岳飞是名族英雄吗");
        builder1.addQueryParameter("chatId", "14e8944b-b2a7-4f0b-8833-0bf29593e879");
        MyLog.http("deepSeekResponsive:" + url);
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * 上传文件
     */
    public void uploadFile() {
        File sdCardDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdCardDir = Environment.getExternalStorageDirectory();
        }
        File directory = new File(sdCardDir, "qingcheng/log");
        // The uploaded file is a fixed absolute path, independent of the storage check above.
        File file = new File("/storage/emulated/0/qingcheng/log/1.jpg");
        // mkdirs creates only the parent folders. If the file itself is absent, the body has
        // nothing to read when OkHttp sends it, and the call fails.
        if (!file.exists())
            file.getParentFile().mkdirs();
        MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)//表单类型
                .addFormDataPart("uid", SharedHelper.getInstance().getUid())
                .addFormDataPart("macSn", Constants.httpDevice.macSn)
                .addFormDataPart("bucketName", "meirongyi")
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
        String url = Constants.requestHeaderUrl + "minio/uploadFile";
        Request request = new Request.Builder()
                .url(url)
                .addHeader("access_token", SharedHelper.getInstance().getAccessToken())
                .addHeader("content-language", LanguageUtil.getSystemLanguage())
                .post(multipartBody)
                .build();
        // Neither callback reports anything to HttpErrorUtil or to any listener; onResponse only
        // reads the body.
        Constants.client.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
            }

            public void onResponse(Call call, Response response) throws IOException {
                String msgResponse = response.body().string();
            }
        });
    }

    /**
     * 获取手机验证码
     */
    public <T> T getPhoneCodeRequest(String phone, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        // Sent without any header. The language travels as a query parameter instead, and
        // area_code is a fixed value.
        Request.Builder builder = new Request.Builder();
        String url = Constants.requestHeaderUrl + "api/getCode";
        MyLog.http("获取验证码:" + url);
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        builder1.addQueryParameter("area_code", "86");
        builder1.addQueryParameter("phone", phone);
        builder1.addQueryParameter("language", LanguageUtil.getSystemLanguage());
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * 获取邮箱验证码
     */
    public <T> T getEmailCodeRequest(String Email, Class<T> clazz, CommonCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
        Request.Builder builder = new Request.Builder().addHeader("content-language", LanguageUtil.getSystemLanguage());
        // The base is serverUrl, with test/ inserted in test mode: when isTestUrl is true the path
        // is base + test/robotic/email/sendEmail, otherwise base + robotic/email/sendEmail. No
        // access_token header is added.
        String url =  Constants.serverUrl + (Constants.isTestUrl ? "test/" : "")+"robotic/email/sendEmail";
        MyLog.http("获取邮箱验证码:" + url);
        HttpUrl.Builder builder1 = HttpUrl.parse(url).newBuilder();
        builder1.addQueryParameter("email", Email);
        builder.url(builder1.build());
        return baseRequest(clazz, builder.build());
    }

    /**
     * These static accessors give other code the listeners currently stored on an instance. Each
     * returns whatever the latest call left there, possibly null.
     */
    public static HttpCallBack getHttpCallBack(HttpManager httpManager) {
        return httpManager.httpCallBack;
    }

    public static CommonCallBack getCommonCallBack(HttpManager httpManager) {
        return httpManager.commonCallBack;
    }


    /**
     * Lets code outside this class apply the same message-based mapping as errorFunc to its own
     * IOException.
     */
    public static void handleError(HttpManager httpManager, IOException e) {
        httpManager.errorFunc(e);
    }

    public static DownloadOtaCallBack getDownloadOtaCallBack(HttpManager httpManager) {return  httpManager.downloadOtaCallBack;}

    /**
     * 添加挡位解锁消息
     */
    public <T> T addLevelMessage(Class<T> clazz, CommonCallBack commonCallBack) {

        // Posts a fixed topic and message through addMessage, so it carries the same headers, body
        // fields and uid precondition; the listener is stored there.
        return addMessage("解锁4/5挡",
                "恭喜已完成1~挡位3的操作，并解锁4/5挡位。", clazz, commonCallBack);
    }
}
