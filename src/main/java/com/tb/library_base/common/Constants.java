/*
 * Holds app-wide static settings and shared state: build and logging flags, server base URLs built
 * once at class load, current device and user data, OTA file types and data, numeric codes for
 * permission requests, device messages and UI events, page path strings, string keys, and one
 * shared HTTP client. The non-final static fields are plain mutable globals with no locking, so
 * every reader sees whatever value was last written, and nothing here resets them.
 */
package com.tb.library_base.common;

import com.tb.library_base.bean.HttpDeviceBean;
import com.tb.library_base.bean.response.OtaInfoResponse;
import com.tb.library_base.bean.responseData.UserBean;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class Constants {
    /**
     * Master test switch; static fields initialize in textual order, so openLog and isTestUrl copy
     * its value once at class load, and changing isTest later does not change them.
     */
    public static boolean isTest = false;
    public static boolean openLog = isTest; //打印日志
    public static boolean isTestUrl = isTest;
    public static boolean useCN = true;
    public static String currentMac; //当前运行的Mac地址
    public static String currentMacSN; //当前的SN号
    public static String currentReportIndex; //当前上报的数据item

    /** The server's root: the JVM property app.server points the app at another host. */
    public static final String serverUrl = System.getProperty("app.server", "https://service.example/");
    /**
     * Built once at class load from serverUrl and isTestUrl; since this and linkedHeaderUrl are
     * final, flipping isTestUrl later has no effect. With isTestUrl false the result is serverUrl
     * followed by robot/, and with true it is serverUrl followed by test/robot/.
     */
    public static final String requestHeaderUrl = serverUrl + (isTestUrl ? "test/" : "") + "robot/";
    /**
     * Same prefix as requestHeaderUrl without the robot/ segment, so with isTestUrl false it
     * equals serverUrl.
     */
    public static final String linkedHeaderUrl = serverUrl + (isTestUrl ? "test/" : "");

    /**
     * Not final, so reassigning one of these identifiers changes it for every reader.
     */
    public static String Service_exception = "service_exception";
    public static String Http_network_error = "http_network_error";
    public static HttpDeviceBean httpDevice; //设备数据
    public static UserBean userBean;
    public static long requestTime=0;
    public static long resultTime=0;

    /**
     * Boxed Byte, so it is null until assigned, and unboxing it before then throws
     * NullPointerException.
     */
    public static Byte random; //唤醒结果随机数
    public static String AHead="0";
    public static String BHead="1";
    public static boolean isAlertedLearning=false; //是否正在学习

    public static int otaBinType = 0; //默认为0
    /**
     * Boxed Byte values: 0x1E is 30 in decimal, and -1 is a byte with all eight bits set, so it
     * reads as 0xFF when treated as unsigned.
     */
    public static Byte bin1Type = 0x50; //第一个bin文件类型
    public static Byte bin2Type = 0x1E; //第二个bin文件类型
    public static Byte bin3Type = -1;           //非第三备份蓝牙
    public static OtaInfoResponse otaInfo;

    /**
     * Raw HashMap with no type parameters, so entries go in and come out as Object and need casts;
     * it is static and shared, and HashMap is not thread-safe, so concurrent writers must
     * coordinate.
     */
    public static HashMap otaDataMap = new HashMap(); //总OTA文件包


    /**
     * Fixed string keys; two keys with the same text would address the same entry, so a new key
     * needs text not already used.
     */
    public final static String OTABin = "OTABin";
    public final static String LastHead = "LastHead";

    public final static String deviceName = "A1"; //蓝牙过滤名字
    public final static String VisitType = "VisitType"; //游客登录
    public final static String firstLaunch = "firstLaunch";
    public final static String phoneNum = "";
    public final static String agree = "agree";
    public final static String customModel = "customModel";
    public final static String modelList = "modelList";
    public static final String homeDeviceList = "homeDeviceList"; //首页设备列表
    public final static String language = "language";
    public final static String account = "account";


    /**
     * Request codes 1001 to 1006, distinct from each other but listed out of numeric order; they
     * overlap the UI event codes further down, so they only identify something within their own
     * callback.
     */
    public static final int LocationRequestCode = 1006;
    public static final int CameraRequestCode = 1001;
    public static final int REQUEST_CAPTURE = 1003;
    public static final int AVATAR_REQUEST_CODE = 1005;
    public static final int IMAGE_REQUEST_CODE = 1004; //从相册选照片
    public static final int BleRequestCode = 1002;


    /**
     * Device message codes with distinct values from 1 to 30, so one switch can tell them apart; a
     * new code must take a value not already used here.
     */
    public static final int BleConnectSuccess = 1;
    public static final int BleConnectFailure = 2;
    public static final int HeadSN = 3;
    public static final int MCUVersion = 4;
    public static final int Battery = 5;
    public static final int Level = 6;

    public static final int Engery = 8;
    public static final int Times = 9;
    public static final int HeadType = 10;
    public static final int phoneCount = 11;
    public static final int PartLimit = 12;
    public static final int UltrasoundStatus = 13;
    public static final int ScreenLight = 14;
    public static final int Report = 15;
    public static final int VolumeFlag = 16;
    public static final int BleConnectReady = 17;
    public static final int Charging = 18;
    public static final int OTASuccess = 19;
    public static final int Updating = 20;
    public static final int toUpdate = 21;

    public static final int DeviceSN = 22;
    public static final int DeviceAlarm = 23;
    public static final int Persent = 24;
    public static final int DeviceStatus = 25;

    public static final int AccX = 26;
    public static final int AccY = 27;
    public static final int AccZ = 28;
    public static final int AutoSendSet = 29;
    public static final int HeadToal = 30;

    //FragmentPage
    //Home
    public final static String MainHome = "/main/home";
    public final static String Main2Home = "/main/home2";
    public final static String MainMe = "/main/me";
    //Device
    public final static String DeviceURL = "/device/main";
    public final static String DeviceSetting = "/device/setting";
    public final static String DeviceTest = "/device/test";
    public final static String QNDeviceSetting = "/device/qnsetting";
    public final static String OTAPage = "/device/otapage";
    public final static String OTADetail = "/device/otadetail";
    public final static String HistoryItem = "/aidevice/historyItem";
    public final static String NewLearn = "/aidevice/newlearn";
    public final static String UseSkill = "/aidevice/useskill";
    public final static String SearchDeviceUrl = "/aidevice/search";  //查看历史学习/使用技能
    /**
     * Sits under /device although it is listed with the /aidevice paths, so match it by its exact
     * string.
     */
    public final static String HistoryDetail = "/device/historydetail"; //学习使用技能列表



    //Me
    public final static String Setting = "/me/setting";
    public final static String PersonalProfile = "/me/personalProfile";
    public final static String FirstProfile = "/me/firstProfile";
    public final static String Service = "/me/service";
    public final static String Help = "/me/help";
    public final static String Language = "/me/language";
    public final static String Message = "/me/message";

    public static final String AiResultUrl = "/home/ai_result";  //获取ai结果
    public static final String AiSearchUrl = "/home/ai_Search";  //搜索AI
    public static final String AiMadeURL = "/home/fullHead/aimade";  //AI通用
    public static final String AiMadeStartURL = "/home/fullHead/aimade/start";  //AI开始监测
    public static final String AiMadeDeepSeekURL = "/home/fullHead/aimade/deepseek";
    public static final String DeepSeekSearchUrl = "/home/deepseek_Search";  //搜索DeepSeek
    public static final String DeepSeekResultUrl = "/home/deepseek_result";  //获取DeepSeek结果

    public final static String ModeListURL = "/home/nursing/modelist";  //模式列表
    public final static String CustomModelURL = "/home/fullHead/custom";  //自定义模式主页
    public final static String ChooseModelURL = "/home/choose/model"; //选择模式
    public final static String ManagerModelURL = "/home/manager/model"; //模式管理

    //LoginFragment
    public final static String LoginURL = "/login/code";
    public final static String EmailCodeLoginUrl = "/login/email/code";
    public final static String LoginPsdURL = "/login/psd";
    public final static String FindPsdURL = "/login/findpsd";
    public final static String SetPsdURL = "/login/setpsd";

    public final static String Safety1URL = "/device/safety/safety1";
    public final static String Safety2URL = "/device/safety/safety2";
    public final static String Safety3URL = "/device/safety/safety3";
    public final static String Safety4URL = "/device/safety/safety4";

    public final static String ModifyPsd= "/login/modifypsd";
    public final static String ClearAccount= "/login/clearaccount";

    //WebViewActivity
    public final static String WebView = "/login/webview";

    /**
     * Shares the value 1000 with Logout, so the two can only be told apart when handled in
     * separate places.
     */
    public final static int NotificationCode = 1000;

    /**
     * UI event codes from 1000 to 1017 with no repeats among themselves; 1001 to 1006 also occur
     * among the request codes above.
     */
    public static final int Logout = 1000; //退出登录
    public static final int DismissReporting = 1001; //关闭上报
    public static final int ConnectClick = 1002;
    public static final int DeleteClick = 1003;
    public static final int VolumClick = 1004;
    public static final int ModifyNameSuccess = 1005;
    public static final int HomeDeepSeekClick = 1006;
    public static final int HomeLaunchClick = 1007;
    public static final int ReZiXun = 1008;
    public static final int FinishHome = 1009;
    public static final int CustomModelClick= 1010;
    public static final int HomeAiMadeClick = 1011;
    public static final int HomeHuliModelClick = 1012;
    public static final int EditModelSuccess = 1013;
    public static final int AIMadeClick = 1014;
    public static final int HomeSettingClick= 1015;
    public static final int Model= 1016;
    public static final int A1HeadBeginUse= 1017;


    public static boolean isHomeToProfile = true;

    public static boolean isClickAbcd=false; //是否为01234手势
    public static boolean isClickAll=false; //是否全部为01手势
    public static final String aiMade = "aiMade"; //是否支持AI
    public static final String aiMadeString="aiMadeString"; //AI的上传地址
    public static final String refreshToken="refreshToken"; //token信息
    public static final String uid = "uid";
    public static final String accessToken="accessToken"; //token信息
    public static final String safety = "safety";


    public static final String videoUrl2 = "https://www.apple.com/105/media/cn/mac/family/2018/46c4b917_abfd_45a3_9b51_4e3054191797/films/bruce/mac-bruce-tpl-cn-2018_1280x720h.mp4"; //测试地址1
    public static boolean hasFourPermission = false; //定位权限判断是否有权限

    public static boolean appUpdateRequestFlage = false; //版本请求一次
    /**
     * One client is built at class load and shared so its connection pool and threads are reused.
     * Connect, read and write each time out after 20 seconds, and callTimeout also caps the whole
     * call, from connecting to reading the body, at 20 seconds, so a long download fails then even
     * while data keeps arriving.
     */
    public static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .callTimeout(20, TimeUnit.SECONDS) //整个请求过程计算
            .build();

    /**
     * MODEL starts as Android and SystemVersion starts empty; both are mutable and keep those
     * values until assigned.
     */
    public static String MODEL = "Android";//手机型号
    public static String SystemVersion="";//手机系统软件版本
}
