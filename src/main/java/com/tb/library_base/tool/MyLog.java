/*
 * Appends timestamped, tagged lines to dated text files under a fixed log directory, but only
 * while Constants.openLog is set. http, ble and other each pass a tag and a type to log, which
 * checks the flag and then calls writeLogtoFile; each of them also calls d. writeLogtoFile builds
 * the file name from today's date, the type and the cached version name, and adds one line per
 * call. delFile works out the date SDCARD_LOG_FILE_SAVE_DAYS days back and deletes the file named
 * after it. The two formatters are static and shared by all of these methods.
 */
package com.tb.library_base.tool;

import android.content.Context;
import android.os.Environment;

import com.tb.library_base.common.AppManager;
import com.tb.library_base.common.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyLog {
    private static final String TAG = "MyLog";
    public Context context;
    private static String version;
    private static String MYLOG_PATH_SDCARD_DIR = "/sdcard/qingcheng/log"; // 日志文件在sdcard中的路径
    private static int SDCARD_LOG_FILE_SAVE_DAYS;// sd卡中日志文件的最多保存天数
    private static String MYLOGFILEName = "Log.txt";// 本类输出的日志文件名称
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 日志的输出格式
    private static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd");// 日志文件格式

   public static void delFile(){
        // This name is the date plus the fixed suffix only, and it is resolved against the
        // external storage root.
        String needDelFiel = logfile.format(getDateBefore());
        File file = Environment.getExternalStorageDirectory();
        File target = new File(file, needDelFiel + MYLOGFILEName);
        if (target.exists()) {
            target.delete();
        }
    }
    private static Date getDateBefore() {
        Date nowTime = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(nowTime);
        // Calendar is lenient by default, so a day number below 1 rolls back into the previous
        // month instead of throwing.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - SDCARD_LOG_FILE_SAVE_DAYS);
        return now.getTime();
    }

    private static String getVersionName(){
       // The version is fetched once and then cached. Its only caller is the synchronized
       // writeLogtoFile, so two threads never fill the cache at the same time.
       if(version==null){
           version = CommonUtil.getVersionName(AppManager.Companion.getAppContext());
       }
       return version;
    }

    private static void log(String tag, String errMsg, String logType) {
        // With the flag off nothing goes to a file, but the callers still run d.
        if (Constants.openLog) {
            writeLogtoFile(tag, errMsg, logType);
        }
    }

    public static void http(String message) {
        log("HttpManager", message, "http");
        d("HttpManager", message);
    }

    public static void ble(String message) {
        log("ble", message, "ble");
        d("BleTool", message);
    }

    public static void other(String errMsg) {
        log("other", errMsg, "other");
        d("other", errMsg);
    }

    /**
     * 打开日志文件并写入日志
     */
    private synchronized static void writeLogtoFile(String tag, String errMsg, String logFileTyep) {
        String needWriteFiel;
        Date now = new Date();
        needWriteFiel = logfile.format(now);
        // The timestamp runs straight into the tag with no separator; only the tag and the message
        // are split by a space.
        String needWriteMessage = myLogSdf.format(now) + tag + " " + errMsg;
        File dirPath = new File(MYLOG_PATH_SDCARD_DIR);
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        // The name is today's date, "---", the type (such as "ble"), the version name and
        // "Log.txt", so each type gets its own file per day.
        File file = new File(dirPath.toString(), needWriteFiel + "---"+logFileTyep +getVersionName()+ MYLOGFILEName);
        if (!file.exists()) {
            try {
                // If creation fails, the error is dropped; FileWriter below tries to create the
                // file again and prints its own IOException.
                file.createNewFile();
            } catch (Exception e) {
            }
        }
        try {
            FileWriter filerWriter = new FileWriter(file, true);//后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
            BufferedWriter bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
            // Closing the BufferedWriter flushes it and closes the FileWriter, so the second close
            // has no further effect.
            bufWriter.close();
            filerWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void d(String tag, String errMsg) {

    }
}
