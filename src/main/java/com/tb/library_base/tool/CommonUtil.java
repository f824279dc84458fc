/*
 * Static helpers for an Android app that works with a Bluetooth device: permission checks and
 * requests, prompts that send the user to system settings, date and time strings, byte, hex and
 * Base64 conversions, version comparisons, and picking a document URL from the current region. No
 * instances are created. The only shared state lives in Constants: the request timestamp, the test
 * flag and the device and OTA info. Firmware images pass from saveOtaBinData to getOtaBinData
 * through SharedHelper as Zstd-compressed, Base64 text. The save must come first, and both calls
 * must use the same MAC and version key, or the read finds nothing.
 */
package com.tb.library_base.tool;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.luben.zstd.Zstd;
import com.tb.library_base.R;
import com.tb.library_base.bean.CustomModelChild;
import com.tb.library_base.bean.CustomModelHomeBean;
import com.tb.library_base.bean.ModeBean;
import com.tb.library_base.common.AppManager;
import com.tb.library_base.common.Constants;
import com.tb.library_base.view.CommonAlert;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class CommonUtil {

    private static final int PERMISSION_REQUEST_CODE = 0x00;
    //蓝牙权限
    private static String[] BLE_PERMISSIONS = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };
    //位置权限
    private static String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    //相机权限
    private static String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };
    /**
     * checkAvatarPremission reads this array by index 0 and 1, so it must keep exactly these two
     * entries. Requests made with it ask for both permissions together.
     */
    public static final String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * The API 33+ set for checkAvatarPremission. As with the older array, the method reads indices
     * 0 and 1 directly.
     */
    public static final String[] permissions33 = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};

    /**
     * These URL constants are built once, at class initialization, from Constants.linkedHeaderUrl.
     * The url methods near the end of the class choose between each CN and EN pair with
     * isChinaMainLand.
     */
    public final static String privacyPolicyUrlCN = Constants.linkedHeaderUrl + "simpleCharmPrivacyPolicy.html";
    public final static String privacyPolicyUrlEN = Constants.linkedHeaderUrl + "simpleCharmPrivacyPolicy-EN.html";
    public final static String useAgreementUrlCN = Constants.linkedHeaderUrl + "simpleCharmUserAgreement.html";
    public final static String useAgreementUrlEN = Constants.linkedHeaderUrl + "simpleCharmUserAgreement-EN.html";
    public final static String instructionsUrlCN = Constants.linkedHeaderUrl + "simpe_charm_specification.pdf?V=1.0.1";
    public final static String instructionsUrlEN = Constants.linkedHeaderUrl + "simpe_charm_specification_en.pdf?V=1.0.1";
    public final static String installUrlCN = Constants.linkedHeaderUrl + "simpe_charm_quickGuide.pdf?V=1.0.1";
    public final static String installUrlEN = Constants.linkedHeaderUrl + "simpe_charm_quickGuide_en.pdf?V=1.0.1";
    public final static String quitInstallUrlCN = Constants.linkedHeaderUrl + "simpe_charm_quickGuideMutil.pdf?V=1.0.1";
    public final static String videoUrlCN = Constants.linkedHeaderUrl + "simpe_charm_video.m4v";
    public final static String videoUrlEn = Constants.linkedHeaderUrl + "simpe_charm_video_en.m4v";
    /**
     * quanNengVideoUrl returns this URL in every region, because only a CN variant exists.
     */
    public final static String quanNenVideoUrlCN = Constants.linkedHeaderUrl + "simpe_charm_video_special.m4v";


    /**
     * Each byte is formatted with %02x, which treats a negative byte as unsigned and pads to two
     * lowercase digits. For example, -1 becomes "ff" and 10 becomes "0a", so the output is always
     * twice the input length.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            hexString.append(String.format("%02x", b));
        }
        return hexString.toString();
    }

    /**
     * 将2个字节的字节数组转换为int值
     *
     * @param byteArray 字节数组
     * @return int值
     */
    public static int bytesToInt(byte[] byteArray) {
        // Reads the first two bytes as an unsigned big-endian value from 0 to 65535 and ignores
        // any later bytes. For example, {0x01, 0xFF} gives 256 + 255 = 511.
        if (byteArray == null || byteArray.length < 2) {
            throw new IllegalArgumentException("The byte array must not be null and must have at least 2 bytes.");
        }

        // The 0xFF mask stops sign extension. Without it, a byte of 0x80 would widen to 0xFFFFFF80
        // and corrupt the high bits.
        int result = (byteArray[0] & 0xFF) << 8;
        result |= (byteArray[1] & 0xFF);

        return result;
    }

    public static String changeTimeFormat(String timeStr) {
        // The input uses a 24-hour "HH" field and the default locale. The output switches to the
        // English form only when the country matches LanguageUtil.ENGLISH. Returns null if parsing
        // fails.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = inputFormat.parse(timeStr);

            // 根据当前语言环境获取对应的时间格式化器
            SimpleDateFormat outputFormat;
            if (LanguageUtil.getLanguage().getCountry().equals(LanguageUtil.ENGLISH.getCountry())) {
                // 英文
                outputFormat = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
            } else {
                // 其他语言
                outputFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
            }

            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only checks, never requests. From API 33, gallery reads depend on READ_MEDIA_IMAGES; below
     * that, on READ_EXTERNAL_STORAGE.
     */
    public static boolean checkAlbumPremission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 33) {
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Returns true only if both permissions of the set for this API level are granted. When
     * isOpenSetting is true it also starts the platform request with
     * Constants.AVATAR_REQUEST_CODE. It still returns false at once, and the user's answer arrives
     * later in the activity's onRequestPermissionsResult.
     */
    public static boolean checkAvatarPremission(Activity activity, boolean isOpenSetting) {
        if (Build.VERSION.SDK_INT >= 33) {

            if (ContextCompat.checkSelfPermission(activity, permissions33[0]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, permissions33[1]) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                if (isOpenSetting)
                    activity.requestPermissions(permissions33, Constants.AVATAR_REQUEST_CODE);
                return false;
            }
        } else {

            if (ContextCompat.checkSelfPermission(activity, permissions[0]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                if (isOpenSetting)
                    activity.requestPermissions(permissions, Constants.AVATAR_REQUEST_CODE);
                return false;
            }
        }
    }

    public static boolean checkBLEPermission(Context context) {
        // The gate compares the OS release string, not the API level. "12" parses to 12 and gets
        // checked, but a release such as "12.1" fails to parse and becomes 0. Then this method
        // returns true without checking BLE_PERMISSIONS.
        if(getSDKVersionNumber() >= 12) {
            for (String permission : BLE_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    public static boolean checkBleIsOpen(Activity activity) {

        // When Bluetooth is off, this shows a portrait CommonAlert whose confirm button opens the
        // Bluetooth settings screen. It returns false at once, without waiting for the user to
        // choose.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            CommonAlert commonAlert = new CommonAlert();
            commonAlert.builder(activity)
                    .setText(activity.getString(R.string.当前蓝牙未打开_是否打开蓝牙),
                            activity.getString(R.string.取消),
                            activity.getString(R.string.去设置))
                    .setCallBack(() -> {
                        gotToBleSetting(activity);
                    })
                    .portraitShow();
            return false;
        }
        return true;
    }

    public static boolean checkCameraPermission(Context context) {

        for (String permission : CAMERA_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    //检查GPS是否打开
    public static boolean checkGPSIsOpen(Activity activity) {
        // Location counts as on if either the GPS or the network provider is enabled. Only when
        // both are off does it show the settings dialog and return false.
        LocationManager locationManager = (LocationManager)
                activity.getSystemService(Context.LOCATION_SERVICE);
        //gps定位
        boolean isGpsProvider = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        //网络定位
        boolean isNetWorkProvider = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean result = true;
        // The empty branch means that result keeps its initial true when either provider is
        // enabled.
        if (isGpsProvider || isNetWorkProvider) {
        } else {
            result = false;
        }
        if (!result) {
            CommonAlert commonAlert = new CommonAlert();
            commonAlert.builder(activity)
                    .setText(activity.getString(R.string.你未开启_地理位置_),
                            activity.getString(R.string.取消),
                            activity.getString(R.string.去设置)).
                    setCallBack(() -> {
                        goToGpsSetting(activity);
                    }).portraitShow();
        }
        return result;
    }

    /**
     * Grants only for ACCESS_FINE_LOCATION are checked. Coarse location alone does not pass.
     */
    public static boolean checkLocationPermission(Context context) {

        for (String permission : LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Character.isDigit also accepts non-ASCII digits, such as full-width ones, so it is broader
     * than matching 0-9. A null input throws NullPointerException from length().
     */
    public static boolean containsDigit(String input) {
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);

            // 判断字符是否为数字
            if (Character.isDigit(c)) {
                return true;
            }
        }

        // 字符串中不包含数字
        return false;
    }

    /**
     * Character.isLetter accepts any Unicode letter, so a CJK character counts as a letter here.
     * An empty string returns false.
     */
    public static boolean containsLatter(String str) {
        boolean hasLetter = false;

        // 遍历字符串的每个字符
        for (char c : str.toCharArray()) {
            // 判断字符是否是字母
            if (Character.isLetter(c)) {
                // 字符串中含有字母，设置标志位并跳出循环
                hasLetter = true;
                break;
            }
        }

        return hasLetter;
    }


    /**
     * "Symbol" here means any character outside ASCII letters and digits, including spaces and any
     * non-ASCII letter. For example, "中" is true here and is also a letter for containsLatter, so
     * the two checks overlap for such text.
     */
    public static boolean containsSymbol(String input) {
        // 定义一个正则表达式，匹配除字母和数字以外的任何字符
        String regex = "[^a-zA-Z0-9]";
        // 创建一个Pattern对象，将正则表达式编译成模式
        Pattern pattern = Pattern.compile(regex);

        // 创建一个Matcher对象，将要匹配的字符串和模式关联起来
        java.util.regex.Matcher matcher = pattern.matcher(input);

        // 使用find方法检查字符串是否包含符号
        return matcher.find();
    }

    /**
     * Returns an empty array, never null, for an empty string or text that fails isBase64Encode.
     * Callers can't tell this apart from a real empty payload.
     */
    public static byte[] decode(String base64) {
        if (!TextUtils.isEmpty(base64) && isBase64Encode(base64)) {
            return Base64.decode(base64, Base64.DEFAULT);
        }
        return new byte[0];
    }

    /**
     * Deletes depth-first. A regular file gives a null listFiles() and is deleted at once. A
     * directory has its children removed first, because File.delete fails on a non-empty
     * directory. Each delete() result is ignored.
     */
    public static void deleteFile(File file) {

        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            file.delete();
            return;
        }
        for (int i = 0; i < files.length; i++) {
            deleteFile(files[i]);
        }
        file.delete();

    }

    public static String deviceAlerm(Context context, int alarm) {

        if (context == null) {
            // With a null context it falls back to the application context, so the strings follow
            // the app-level configuration.
            context = AppManager.Companion.getAppContext();
        }
        String alermText = "";
        // 当设备报警
        switch (alarm) {
            // Codes not listed here leave alermText empty, so callers get "" for any unknown alarm
            // code.
            case 1:
                alermText = context.getString(R.string.设备故障_请联系售后);
                break;
            case 2:
                alermText = context.getString(R.string.设备故障_请联系售后);
                break;
            case 4:
                alermText = context.getString(R.string.设备故障_请联系售后);
                break;
            case 5:
                alermText = context.getString(R.string.设备故障_请联系售后);
                break;
            case 6:
                alermText = context.getString(R.string.设备故障_请联系售后);
                break;
            case 7:
                alermText = context.getString(R.string.治疗头无法工作_请把治疗头摆正位置或不要朝上使用);
                break;
            case 8:
                alermText = context.getString(R.string.设备故障_请联系售后);
                break;
            case 11:
                alermText = context.getString(R.string.未贴合皮肤_请把治疗头完整贴合脸部);
                break;
            case 12:
                alermText = context.getString(R.string.设备散热中_请稍后再试);
                break;
            case 13:
                alermText = context.getString(R.string.设备故障_请联系售后);
                break;
            case 14:
                alermText = context.getString(R.string.设备故障_请联系售后);
                break;
            case 15:
                alermText = context.getString(R.string.设备温度过低_请稍后再试);
                break;
            case 17:
                // Codes 17 and 18 return literal text rather than a string resource, so they read
                // the same in every language.
                alermText = "治疗头使用发数用完，请更换治疗头。";
                break;
            case 18:
                alermText = "未安装治疗头、请先安装";
                break;
        }
        MyLog.ble("提示" + alermText);

        return alermText;
    }

    /**
     * Rounds dp times density to the nearest pixel. With density 2.75, 10 dp gives 27.5, which
     * rounds to 28. Negative values come back unchanged.
     */
    public static int dpToPixel(@NonNull Context context, @Dimension(unit = Dimension.DP) int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        if (dp >= 0) {
            return Math.round(dp * metrics.density);
        } else {
            return dp;
        }
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Bitmap.createBitmap throws IllegalArgumentException when either intrinsic dimension is
        // zero or negative, as it is for drawables without a natural size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw(), or the drawable renders into its default empty
        // bounds and the bitmap stays blank.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static String formatTimestamp(long timestamp) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The input is in seconds and becomes milliseconds here. For example, 90 gives 90000
            // ms. The result uses the default time zone and locale.
            return sdf.format(new Date(timestamp * 1000L));
        } catch (Exception e) {
            // 处理时间戳转换异常
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Despite the name, it subtracts sencond seconds. For example, a time of 10:00:05 with sencond
     * 10 gives 09:59:55 on the same day, and rollover into the previous day is handled by
     * Calendar. A negative value adds time. Unparseable input throws a RuntimeException that wraps
     * the ParseException.
     */
    public static String getAfterTime(String strTime, int sencond) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = sdf.parse(strTime);
            calendar.setTime(date);
            // 将时间减去指定的秒数
            calendar.add(Calendar.SECOND, -1 * sencond);
            Date date1 = new Date(calendar.getTimeInMillis());
            return sdf.format(date1);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the named package's first signing certificate as X.509 and returns its encoded public
     * key in Base64. It returns null if the package is missing, the certificate fails to parse, or
     * there are no signatures.
     */
    public static String getApkPublicKey(Context context, String packageName) {
        String publicKeyString = null;
        try {

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures.length > 0) {
                Signature signature = signatures[0];

                InputStream is = new ByteArrayInputStream(signature.toByteArray());
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) cf.generateCertificate(is);

                PublicKey publicKey = cert.getPublicKey();
                // Base64.DEFAULT inserts line breaks, so this text fails isBase64Encode and can't
                // go back through decode().
                publicKeyString = Base64.encodeToString(publicKey.getEncoded(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException | CertificateException e) {
            e.printStackTrace();
        }

        return publicKeyString;
    }

    /**
     * Keeps whatever comes before the first "beta". For example, "1.2.3beta4" becomes "1.2.3". A
     * name that starts with "beta" becomes "".
     */
    public static String getAppVersion() {
        String version = getVersionName(AppManager.Companion.getAppContext());
        if (version.contains("beta")) {
            String[] strs = version.split("beta");
            version = strs[0];
        }
        return version;
    }

    /**
     * Joda builds the current instant in the Asia/Shanghai zone, whatever the device zone is. The
     * text is also printed to stdout, and null is returned on any exception.
     */
    public static String getBeijingTime() {
        try {
            // 指定时区
            DateTimeZone beijingTimeZone = DateTimeZone.forID("Asia/Shanghai");

            // 获取北京时间
            DateTime beijingTime = new DateTime(beijingTimeZone);

            // 输出北京时间
            System.out.println("北京时间: " + beijingTime.toString("yyyy-MM-dd HH:mm:ss"));
            return beijingTime.toString("yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses reflection on the hidden ActivityThread.mActivities map and returns the first activity
     * record whose paused flag is false. It returns null when none is resumed or when any
     * reflective step throws, for example because a field is missing on the running platform.
     */
    public static Activity getCurrentActivity() {
        Activity currentActivity = null;
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);

            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Map activities = (ArrayMap) activitiesField.get(activityThread);
            // ArrayMap iteration follows key order, not launch order. If several records are
            // unpaused, the first one met wins.
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);

                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    currentActivity = (Activity) activityField.get(activityRecord);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentActivity;
    }

    public static String getCurrentSecondTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()); // 设置时间格式
        String strDate = sdf.format(new java.util.Date(System.currentTimeMillis()));
        String[] strs = strDate.split(":");
        // Returns only the seconds field, as two digits, such as "07".
        return strs[2];
    }

    public static String getCurrentTime() {
        // Every field is joined with colons, including the date, unlike getTime's "yyyy-MM-dd
        // HH:mm:ss" layout.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss", Locale.getDefault()); // 设置时间格式
        return sdf.format(new java.util.Date(System.currentTimeMillis()));
    }

    /**
     * Builds two bytes from the enabled custom children. The gear group sets a 6-bit lowByte, and
     * each other group sets a 3-bit highByte and single flag bits. When several children set the
     * same field, the last one met wins. The result is {first byte, second byte} as ints from 0 to
     * 255.
     */
    public static int[] getFisrtBitFormData(Context context, ArrayList<CustomModelHomeBean> list) {
        String highByte = "000";
        String lowByte = "000000";
        String bit0 = "0";
        String bit2 = "0";
        String bit3 = "0";
        String bit4 = "0";
        String bit5 = "0";
        String bit6 = "0";

        for (int i = 0; i < list.size(); i++) {
            CustomModelHomeBean customModelHomeBean = list.get(i);
            if (customModelHomeBean.modelPattern.equals(context.getString(R.string.挡位))) {
                //挡位
                for (int j = 0; j < customModelHomeBean.modelChildList.size(); j++) {
                    CustomModelChild customModelChild = customModelHomeBean.modelChildList.get(j);
                    if (customModelChild.enabled && customModelChild.isCustomizeModel) {
                        // Gear "1" to "5" map to the binary values 0 to 4. Any other value keeps
                        // the previous lowByte.
                        if (customModelChild.modelChild.equals("1")) {
                            lowByte = "000000";
                        } else if (customModelChild.modelChild.equals("2")) {
                            lowByte = "000001";
                        } else if (customModelChild.modelChild.equals("3")) {
                            lowByte = "000010";
                        } else if (customModelChild.modelChild.equals("4")) {
                            lowByte = "000011";
                        } else if (customModelChild.modelChild.equals("5")) {
                            lowByte = "000100";
                        }
                    }
                }
            } else {
                for (int j = 0; j < customModelHomeBean.modelChildList.size(); j++) {
                    CustomModelChild customModelChild = customModelHomeBean.modelChildList.get(j);
                    if (customModelChild.enabled && customModelChild.isCustomizeModel) {
                        // The c0, d0 and e0 topics each replace the whole 3-bit highByte, so only
                        // the last one met survives.
                        if (customModelChild.uniqueTopic.equals("c0")) {
                            highByte = "001";
                            continue;
                        }

                        if (customModelChild.uniqueTopic.equals("d0")) {
                            highByte = "010";
                            continue;
                        }

                        if (customModelChild.uniqueTopic.equals("e0")) {
                            highByte = "101";
                            continue;
                        }

                        if (customModelChild.uniqueTopic.equals("j0")) {
                            bit6 = "1";
                            continue;
                        }
                        if (customModelChild.uniqueTopic.equals("i0")) {
                            bit5 = "1";
                            continue;
                        }
                        if (customModelChild.uniqueTopic.equals("h0")) {
                            bit4 = "1";
                            continue;
                        }

                        if (customModelChild.uniqueTopic.equals("f0")) {
                            bit3 = "1";
                            continue;
                        }

                        //A0
                        if (customModelChild.uniqueTopic.equals("a0")) {
                            bit0 = "1";
                            continue;
                        }


                        // Both b0 and g0 set the same bit2, so either one alone turns it on.
                        if (customModelChild.uniqueTopic.equals("b0")) {
                            bit2 = "1";
                        }

                        if (customModelChild.uniqueTopic.equals("g0")) {
                            bit2 = "1";
                        }

                    }
                }
            }
        }

        String first_8bit = highByte + lowByte;
        // highByte plus lowByte is 9 characters. Dropping the first keeps the low two highByte
        // bits plus lowByte. With e0 ("101") and gear "3" ("000010"), "101000010" becomes
        // "01000010", which is 66.
        first_8bit = first_8bit.substring(1, first_8bit.length());

        MyLog.ble("前8--" + first_8bit);
        String end_8bit = bit0 + bit2 + bit3 + bit4 + bit5 + bit6 + "0" + highByte;
        // Six flags plus "0" plus highByte is 10 characters. Cutting the last two keeps only
        // highByte's top bit as the final bit. With a0 on and e0, "1000000101" becomes "10000001",
        // which is 129.
        end_8bit = end_8bit.substring(0, end_8bit.length() - 2);
        MyLog.ble("后8--" + end_8bit);
        int[] arr = new int[2];
        arr[0] = Integer.parseInt(first_8bit, 2);
        arr[1] = Integer.parseInt(end_8bit, 2);

        return arr;
    }

    /**
     * 获取鸿蒙系统版本号
     *
     * @return 鸿蒙版本号，若获取失败则返回N/A
     */
    public static String getHarmonyVersion() {
        // Both checks must pass: brand "huawei" and the Harmony class present. Otherwise it
        // returns "N/A". When the system property is empty or can't be read, it falls back to
        // Build.DISPLAY.
        if (!isHuaweiDevice() || !isHarmonyOS()) {
            // 如果不是华为设备或不是鸿蒙系统，返回N/A
            return "N/A";
        }
        try {
            // 反射调用Harmony的API获取版本号
            String versionName = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class)
                    .invoke(null, "ro.huawei.build.display.id");
            return TextUtils.isEmpty(versionName) ? Build.DISPLAY : versionName;
        } catch (Exception e) {
            // 读取失败，返回默认值
            return Build.DISPLAY;
        }
    }


    /**
     * Null or empty input returns "" without hashing. Otherwise the UTF-8 bytes are hashed and
     * returned as 32 lowercase hex characters.
     */
    public static String getMD5Str(String mMd5Str) {
        if ((mMd5Str == null) || mMd5Str.equals("") || mMd5Str.isEmpty()) {
            return "";
        }
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(mMd5Str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the process ends through System.exit(-1) rather than
            // returning.
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // Integer.toHexString drops leading zeros, so a single-digit result gets a "0" in
            // front. For example, byte 0x0a gives "a", which becomes "0a".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return md5StrBuff.toString();
    }

    /**
     * Modes 0 to 4 map to their string resources. Any other mode returns "".
     */
    public static String getModel2String(Context context, int mode) {
        if (mode == 0) {

            return context.getString(R.string.Pro专业);
        } else if (mode == 1) {

            return context.getString(R.string.全脸模式);
        } else if (mode == 2) {

            return context.getString(R.string.面中专区);

        } else if (mode == 3) {

            return context.getString(R.string.下颌线专区);

        } else if (mode == 4) {

            return context.getString(R.string.额头专区);

        }
        return "";
    }

    /**
     * For modeType 0, it scans the stored model list for the first entry whose hex modelProtocol
     * equals mode. A match with an empty name gets the literal fallback name. Any nonzero modeType
     * returns the literal AI label.
     */
    public static String getModel3String(Context context, int modeType, int mode) {

        if (modeType == 0) {
            String modelName = "";
            ArrayList<ModeBean> list = SharedHelper.getInstance().getModelList();
            if (list != null && list.size() > 0)
                for (ModeBean modeBean : list) {
                    if (!StringUtils.isEmpty(modeBean.modelProtocol)) {
                        // Entries without a protocol are skipped, since parseUnsignedHex would
                        // throw on empty text.
                        int low16 = parseUnsignedHex(modeBean.modelProtocol);
                        if (low16 == mode) {
                            modelName = modeBean.modelChild;
                            if (StringUtils.isEmpty(modelName)) {
                                modelName = "自定义模式";
                            }

                            break;
                        }
                    }
                }

            if (StringUtils.isEmpty(modelName)) {

                // Only when no stored entry matched does 128 map to its resource. Any other
                // unmatched mode returns "".
                if (mode == 128) {

                    return context.getString(R.string.待机模式);
                }
            }

            return modelName;
        } else {
            return "AI模式";
        }
    }

    /**
     * Picks the stored Base64 text by the test keys or by the device MAC and current OTA version.
     * It then decodes the text and inflates it with Zstd. It returns null when the keys are
     * missing or nothing is stored.
     */
    public static byte[] getOtaBinData() {
        String str = "";

        if (Constants.isTest) {
            str = SharedHelper.getInstance().getOTAData("test", "111");
        } else {
            if (!StringUtils.isEmpty(Constants.httpDevice.macBluetooth)) {
                if (!StringUtils.isEmpty(Constants.otaInfo.data.otaCurrentVersion))
                    str = SharedHelper.getInstance().getOTAData(Constants.httpDevice.macBluetooth, Constants.otaInfo.data.otaCurrentVersion);
                else {
                    MyLog.http("otaCurrentVersion = null");
                }
            } else {
                MyLog.http("macBluetooth = null");

            }
        }


        if (!StringUtils.isEmpty(str)) {

            byte[] bytes = CommonUtil.decode(str);
            // The decompressed size comes from the Zstd frame header that saveOtaBinData's
            // Zstd.compress wrote. It sizes the output buffer, which is then narrowed to int.
            long finmaxLen = Zstd.decompressedSize(bytes);
            byte[] data = new byte[(int) finmaxLen];
            Zstd.decompress(data, bytes);
            MyLog.other("解压缩后长度: " + data.length);
            return data;
        } else
            return null;
    }


    //	0无，1：额部；2：左颞部；3：右颞部；4:左眼周；5：右眼周；6：左脸颊；7：右脸颊；8：左下颌；9：右下颌；10：下巴；255：禁区；其他预留；
    public static String getPartFromDevice(Context context, String part) {

        // Codes are matched as exact strings, so "01" is not "1". Unknown codes are returned
        // unchanged instead of being translated.
        if (part.equals("0")) {
            return context.getString(R.string.无);
        } else if (part.equals("1")) {
            return context.getString(R.string.额部);
        } else if (part.equals("2")) {
            return context.getString(R.string.左颞部);
        } else if (part.equals("3")) {
            return context.getString(R.string.右颞部);
        } else if (part.equals("4")) {
            return context.getString(R.string.左眼周);
        } else if (part.equals("5")) {
            return context.getString(R.string.右眼周);
        } else if (part.equals("6")) {
            return context.getString(R.string.左脸颊);
        } else if (part.equals("7")) {
            return context.getString(R.string.右脸颊);
        } else if (part.equals("8")) {
            return context.getString(R.string.左下颌);
        } else if (part.equals("9")) {
            return context.getString(R.string.右下颌);
        } else if (part.equals("10")) {
            return context.getString(R.string.下巴);
        } else if (part.equals("255")) {
            return context.getString(R.string.禁区);
        } else {
            return part;
        }
    }

	//0无，1：右额部；2：右眼周；3：右脸颊；4：右下颌；5：左额部；6：左眼周；7：左脸颊；8：左下颌；9：空；10：下巴；255：禁区；其他预留；

	public static String getPartFromDevice2(Context context, String part) {
        // Same as getPartFromDevice, but with the second numbering in the comment above. Code "9"
        // yields "", and unknown codes come back as given.
        if (part.equals("0")) {
            return context.getString(R.string.无);
        } else if (part.equals("1")) {
            return context.getString(R.string.右额部);
        } else if (part.equals("2")) {
            return context.getString(R.string.右眼周);
        } else if (part.equals("3")) {
            return context.getString(R.string.右脸颊);
        } else if (part.equals("4")) {
            return context.getString(R.string.右下颌);
        } else if (part.equals("5")) {
            return context.getString(R.string.左额部);
        } else if (part.equals("6")) {
            return context.getString(R.string.左眼周);
        } else if (part.equals("7")) {
            return context.getString(R.string.左脸颊);
        } else if (part.equals("8")) {
            return context.getString(R.string.左下颌);
        } else if (part.equals("9")) {
            return "";
        } else if (part.equals("10")) {
            return context.getString(R.string.下巴);
        } else if (part.equals("255")) {
            return context.getString(R.string.禁区);
        } else {
            return part;
        }
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // The context must be an Activity. Any other Context throws ClassCastException here, and
        // the same holds for getScreenWidth.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    /**
     * Hashes the app's own first signing certificate with MD5 and returns it through bytesToHex as
     * 32 lowercase hex characters. It returns null if the lookup or the digest fails.
     */
    public static String getSignatureMD5(Context context) {
        String md5 = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(signatures[0].toByteArray());
            byte[] digest = md.digest();

            return bytesToHex(digest);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Passing an Activity selects this overload over getStatusBarHeight(Context), because the
     * parameter type is more specific. It reads the internal dimen id by reflection and returns -1
     * when that fails, not 0.
     */
    public static int getStatusBarHeight(Activity activity) {
        int statusBarHeight = -1;
        try {
            Class utilsClass = Class.forName("com.android.internal.R$dimen");
            Object object = utilsClass.newInstance();
            Field field = utilsClass.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(object).toString());
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    //通过反射获取系统属性prop
    public static String getSystemProp(String key) {
        // Calls the hidden SystemProperties.get(String) by reflection. Any reflective failure
        // returns "".
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", new Class<?>[]{String.class});
            return (String) method.invoke(null, new Object[]{key});
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()); // 设置时间格式
        return sdf.format(new java.util.Date(System.currentTimeMillis()));
    }

    /**
     * Returns "" when the package lookup fails, so getAppVersion never meets a null from that
     * path.
     */
    public static String getVersionName(Context mContext) {
        String versionName = "";
        try {
            PackageInfo pi = mContext
                    .getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Request code 0 is what arrives in the activity's onActivityResult when the user comes back
     * from location settings.
     */
    public static void goToGpsSetting(Activity activity) {
        Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Despite the name, it returns true only when local is strictly greater than remote. Equal
     * versions fall through to the final false. It throws NumberFormatException for non-numeric
     * parts.
     */
    public static boolean hasNewVersion(String remote, String local) {

        if (local != null && remote != null) {
            // Dots become dashes so that "1.2.3" and "1-2-3" both split into three parts. Any
            // other part count, as in "1.2.3-beta", returns false.
            local = local.replace(".", "-");
            remote = remote.replace(".", "-");
            String[] currents = local.split("-");

            String[] networks = remote.split("-");

            if (currents.length != 3 || networks.length != 3) {
                MyLog.other("version error");
                return false;
            }
            int currentMajor = Integer.parseInt(currents[0]);
            int currentSmall = Integer.parseInt(currents[1]);
            int currentSmall2 = Integer.parseInt(currents[2]);

            int remoteMajor = Integer.parseInt(networks[0]);
            int remoteSmall = Integer.parseInt(networks[1]);
            int remoteSmall2 = Integer.parseInt(networks[2]);

            // Compares major, then minor, then patch, deciding at the first difference. For
            // example, remote "1.2.3" and local "1.3.0" return true at the minor step.
            if (currentMajor < remoteMajor) {
                return false;
            } else if (currentMajor > remoteMajor) {
                return true;
            }

            if (currentSmall < remoteSmall) {
                return false;
            } else if (currentSmall > remoteSmall) {
                return true;
            }

            if (currentSmall2 < remoteSmall2) {
                return false;
            } else if (currentSmall2 > remoteSmall2) {
                return true;
            }
        }
        MyLog.other("hasNot get deviceInfo");
        return false;
    }

    public static String instructionsUrl() {
        String url = "";
        if (isChinaMainLand()) {
            url = instructionsUrlCN;
        } else {
            url = instructionsUrlEN;
        }

        return url;
    }

    /**
     * The length must be a multiple of 4, and every character must be A-Z, a-z, 0-9, '+', '/' or
     * '='. '=' is accepted in any position. Line breaks are rejected, which is why encodeToString
     * uses NO_WRAP.
     */
    public static boolean isBase64Encode(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        //字符串的长度必须是4的倍数
        if (str.length() % 4 != 0) {
            return false;
        }
        for (char chr : str.toCharArray()) {
            if ((chr < 'a' || chr > 'z') && (chr < 'A' || chr > 'Z') && (chr < '0' || chr > '9') && chr != '+' && chr != '/' && chr != '=') {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares only the country of LanguageUtil's current language with LanguageUtil.MAINLAND's
     * country. Every URL chooser below depends on this result, and each call also writes log
     * lines.
     */
    public static boolean isChinaMainLand() {
        String cuntry = LanguageUtil.getLanguage().getCountry();
        MyLog.other("isChinaMainLand:" + cuntry);
        if (cuntry.equals(LanguageUtil.MAINLAND.getCountry())) {
            MyLog.other("大陆");
            return true;
        } else {
            MyLog.other("其他");
            return false;
        }

    }


    /**
     * Same parsing as hasNewVersion, but it returns true when local is greater than or equal to
     * remote. Equal versions give true.
     */
    public static boolean isHighVersion(String remote, String local) {

        if (local != null && remote != null) {
            local = local.replace(".", "-");
            remote = remote.replace(".", "-");
            String[] currents = local.split("-");

            String[] networks = remote.split("-");

            if (currents.length != 3 || networks.length != 3) {
                MyLog.other("version error");
                return false;
            }
            int currentMajor = Integer.parseInt(currents[0]);
            int currentSmall = Integer.parseInt(currents[1]);
            int currentSmall2 = Integer.parseInt(currents[2]);

            int remoteMajor = Integer.parseInt(networks[0]);
            int remoteSmall = Integer.parseInt(networks[1]);
            int remoteSmall2 = Integer.parseInt(networks[2]);

            if (currentMajor < remoteMajor) {
                return false;
            } else if (currentMajor > remoteMajor) {
                return true;
            }

            if (currentSmall < remoteSmall) {
                return false;
            } else if (currentSmall > remoteSmall) {
                return true;
            }

            if (currentSmall2 < remoteSmall2) {
                return false;
            }

            return currentSmall2 >= remoteSmall2;
        } else {
            MyLog.other("hasNot get deviceInfo");
            return false;
        }
    }


    public static boolean isPhone(String phone) {

        // Accepts exactly 11 characters, all digits. Spaces, '+' or a country prefix make it
        // false.
        return !StringUtils.isEmpty(phone) && phone.length() == 11 && TextUtils.isDigitsOnly(phone);
    }

    /**
     * Matches when either the manufacturer or the brand, lowercased, is exactly one of the two
     * names.
     */
    private static boolean isVIVOBrand() {
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        String brand = android.os.Build.BRAND.toLowerCase();

        // 检测制造商和品牌是否为 "vivo" 或 "iqoo"
        return manufacturer.equals("iqoo") || brand.equals("iqoo") || manufacturer.equals("vivo") || brand.equals("vivo");
    }

    private static boolean isVIVOModel() {
        String model = Build.MODEL.toLowerCase();

        // matches() must cover the whole model, so "v2031a" matches, but "v20", with no trailing
        // letter, does not.
        return model.contains("iqoo") || model.matches("v\\d+[a-z]");
    }

    /**
     * Tries three intents in turn: the store app by package, then the web page built from target,
     * then a plain market link with no package. An exception from the last one reaches the caller.
     */
    public static void jumpToHuaweiStore(Context context, String pkg, String target) {
        try {


            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.huawei.appmarket");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                // Only the first intent adds FLAG_ACTIVITY_NEW_TASK, so these fallbacks start in
                // the caller's task.
                Uri uri = Uri.parse("https://appgallery.huawei.com/app/C" + target);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e1) {
                Uri uri = Uri.parse("market://details?id=" + pkg);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        }
    }

    /**
     * The intent is limited to the store's package, so startActivity throws when that app is
     * missing, and the method returns false.
     */
    public static boolean jumpToVivoMarket(Context context, String pkg) {
        try {
            // 构建打开应用市场的 Intent
            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            // 指定应用市场的包名
            intent.setPackage("com.bbk.appstore");

            // 设置 Intent 标志
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 打开应用市场，失败时返回false
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    public static void jumpToXiaomiMarket(Context context, String pkg) {
        try {
            // 构建打开应用市场的 Intent
            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            // 指定小米应用商店的包名
            intent.setPackage("com.xiaomi.market");

            // 设置 Intent 标志
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 打开应用市场，失败时改用网页
            context.startActivity(intent);
        } catch (Exception e) {
            // The web fallback has no package and no NEW_TASK flag, and any exception from it
            // reaches the caller.
            Uri uri = Uri.parse("https://app.mi.com/details?id=" + pkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    public static int parseUnsignedHex(String text) {
        // Every "0x" is removed, and the text is parsed as a long and then cut to 32 bits.
        // "0xFFFF" gives 65535, and "0xFFFFFFFF" gives -1.
        return (int) Long.parseLong(text.replace("0x", ""), 16);
    }

    /**
     * Divides by density and rounds. With density 2.75, 28 px gives 10.18, which rounds to 10.
     * Negative values are returned unchanged.
     */
    public static int pixelToDp(@NonNull Context context, int pixel) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        if (pixel >= 0) {
            return Math.round(pixel / metrics.density);
        } else {
            return pixel;
        }
    }

    public static String privacyPolicyUrl() {
        String url = "";
        if (isChinaMainLand()) {
            url = privacyPolicyUrlCN;
        } else {
            url = privacyPolicyUrlEN;
        }

        return url;
    }

    public static String quanNengVideoUrl() {
        // The result is discarded, so the call only writes its log lines, and the CN URL is
        // returned in every region.
        isChinaMainLand();
        return quanNenVideoUrlCN;
    }

    /**
     * Puts a colon after every two characters. "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF". The
     * loop bound moves as the builder grows, so no trailing colon is added. A 2-character input is
     * unchanged.
     */
    public static String replaceHttpMac(String httpMac) {
        StringBuilder sb = new StringBuilder(httpMac);
        for (int i = 2; i < sb.length(); i += 3) {
            sb.insert(i, ':');
        }
        return sb.toString();
    }

    public static void requestAlbumPermission(Activity activity) {
        // Each request method stores the current time in the shared Constants.requestTime before
        // asking the system.
        Constants.requestTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= 33) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, Constants.IMAGE_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.IMAGE_REQUEST_CODE);
        }
    }

    public static void requestBLEPermission(Activity activity) {
        Constants.requestTime = System.currentTimeMillis();
        ActivityCompat.requestPermissions(activity, BLE_PERMISSIONS, Constants.BleRequestCode);
    }

    public static void requestCameraPermission(Activity activity) {
        Constants.requestTime = System.currentTimeMillis();
        ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, Constants.CameraRequestCode);
    }

    public static void requestLocationPermission(Activity activity) {
        Constants.requestTime = System.currentTimeMillis();
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, Constants.LocationRequestCode);
    }

    /**
     * Converts to a bitmap, rotates it with filtering, and wraps it in a new drawable. The new
     * bitmap covers the rotated bounds, so 90 degrees swaps width and height.
     */
    public static Drawable rotateImage(Drawable drawable, float angle) {
        Bitmap originalBitmap = drawableToBitmap(drawable);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
        return new BitmapDrawable(rotatedBitmap);
    }

    /**
     * Compresses the raw image with Zstd and stores it as NO_WRAP Base64 text. That format passes
     * isBase64Encode, so getOtaBinData can decode it.
     */
    public static void saveOtaBinData(byte[] data) {

        MyLog.http("压缩前的长度: " + data.length);
        byte[] compressedData = Zstd.compress(data);
        MyLog.http("压缩后的长度: " + compressedData.length);
        String compressedDataString = encodeToString(compressedData);
        MyLog.http("压缩后的字符串: " + compressedDataString);

        if (Constants.isTest) {
            SharedHelper.getInstance().setOTAData(compressedDataString, "test", "111");
        } else {
            // The storage key is the Bluetooth MAC plus the software version, the key getOtaBinData
            // reads. Test mode always uses the fixed keys "test" and "111".
            String ver = "";
            if (!StringUtils.isEmpty(Constants.otaInfo.data.otaCurrentVersion))

                ver = Constants.otaInfo.data.otaCurrentVersion;
            else {
                MyLog.http("当前版本null");
            }
            SharedHelper.getInstance().setOTAData(compressedDataString, Constants.httpDevice.macBluetooth, ver);
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity
     * @param color
     */
    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public static void setBarColor(AppCompatActivity activity, int color) {
        //获取window对象
        Window window = activity.getWindow();
        //获取根布局
        View decorView = window.getDecorView();
        // 状态栏和导航栏透明

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Adding the flag and then clearing it leaves FLAG_TRANSLUCENT_STATUS off, even if it
            // was set earlier.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        //修改 根布局 fitSystemWindows 属性
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | option);
        //根布局去除占位
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect while the window draws the system bar
            // backgrounds, so this flag is set first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
    }

    /**
     * 获取视频地址
     */
    public static String videoUrl() {
        String url = "";
        if (isChinaMainLand()) {
            url = videoUrlCN;
        } else {
            url = videoUrlEn;
        }
        return url;
    }

    /**
     * 将4个字节的字节数组转换为Int值。
     *
     * @param byteArray 要转换的字节数组
     * @param start     要开始转换的索引
     * @return 转换后的Int值
     */
    public static int bytesToInt(byte[] byteArray, int start) {
        // Each byte is shifted and then masked, which removes its sign extension. The result is a
        // signed big-endian int. {0, 0, 1, 0} gives 256 and {0xFF, 0xFF, 0xFF, 0xFE} gives -2. It
        // needs start + 3 within the array.
        return byteArray[start] << 24 & 0xFF000000
                | byteArray[start + 1] << 16 & 0x00FF0000
                | byteArray[start + 2] << 8 & 0X0000FF00
                | byteArray[start + 3] & 0X000000FF;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context mContext) {
        // Looks up the public android dimen by name. It returns 0 when the id isn't found.
        int height = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * 将两个 byte 值转换为一个 float 值（按有符号16位解析）
     */
    public static float byteToFloat(byte byte1, byte byte2) {
        byte[] bytes = new byte[2];
        bytes[0] = byte1;
        bytes[1] = byte2;
        // The short cast makes the value signed. 0xFF, 0x9C forms 0xFF9C, which becomes -100.0f,
        // while 0x00, 0x64 gives 100.0f.
        return (float) (short) ((bytes[0] & 0xff) << 8 | (bytes[1] & 0xff));
    }

    public static int dip2px(Context context, float dp) {
        if (context != null) {
            float density = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncating rounds positive results. With density 2.75, 10 dp gives
            // 28. A null context gives 0.
            return (int) (dp * density + 0.5);
        } else {
            return 0;
        }
    }

    public static String encodeToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // NO_WRAP leaves out line breaks, so the text passes isBase64Encode and decode()
        // round-trips it. Null input gives "".
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String getDevice() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取对应Id的本地字符串
     */
    public static String getLocalString(@StringRes int resId) {
        // Uses the application context, so it works without an Activity.
        return AppManager.Companion.getAppContext().getString(resId);
    }

    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            // Parses the OS release name, not the API level. "13" gives 13, and any non-integer
            // release gives 0.
            sdkVersion = Integer.valueOf(Build.VERSION.RELEASE);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    /**
     * Opens the Bluetooth settings screen without a request code, so no result comes back.
     */
    private static void gotToBleSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        activity.startActivity(intent);
    }

    public static String installUrl() {
        return isChinaMainLand() ? installUrlCN : installUrlEN;
    }

    public static boolean isAllZero(byte[] bytes) {
        if (bytes == null) {
            // A null or empty array counts as all zero.
            return true; // 如果数组为null，则认为所有项都为0
        }
        for (byte b : bytes) {
            if (b != 0) {
                return false; // 如果存在任何一项不为0，则返回false
            }
        }
        return true; // 如果所有项都为0，则返回true
    }


    /**
     * 辅助方法，用于判断是否运行在鸿蒙系统上
     *
     * @return 是否运行在鸿蒙系统上
     */
    public static boolean isHarmonyOS() {
        // Harmony is detected only by whether this class can be loaded in the running process.
        try {
            Class.forName("ohos.utils.system.SystemCapability");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 辅助方法，用于判断是否运行在华为设备上
     *
     * @return 是否运行在华为设备上
     */
    public static boolean isHuaweiDevice() {
        // The brand match ignores case, so "HUAWEI" and "Huawei" both pass.
        return android.os.Build.BRAND.equalsIgnoreCase("huawei");
    }

    /**
     * 判断设备是否为vivo设备，包括IQOO 手机
     *
     * @return 如果设备为vivo设备，返回true；否则返回false
     */
    public static boolean isVIVO() {
        // True if either the brand check or the model-name check matches.
        return isVIVOBrand() || isVIVOModel();
    }

    public static float sp2pxf(Context context, float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Uses scaledDensity, so the user's font scale applies. The 0.5 is added but nothing is
        // truncated, so 10 sp at 3.0 gives 30.5f.
        return (0.5f + sp * scaledDensity);
    }

    public static String useAgreementUrl() {
        return isChinaMainLand() ? useAgreementUrlCN : useAgreementUrlEN;
    }
}
