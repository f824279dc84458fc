/*
 * Copies the bundled asset video into the app's internal files directory and asks the system to
 * open it with a view intent. getVideoUri must point at the same file playVideo writes.
 * FileProvider.getUriForFile throws unless a provider with the authority package name +
 * ".provider" is declared and covers that directory.
 */
package com.tb.library_base.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PlayVideo {
    // 复制视频文件并播放
    public static void playVideo(Context context) {
        try {
            // 复制视频文件到私有目录
            InputStream inputStream = context.getAssets().open("SimpleCharm.mp4");
            File outputFile = new File(context.getFilesDir(), "SimpleCharm.mp4");
            // FileOutputStream without append truncates the file, so every call copies the whole
            // asset again.
            OutputStream outputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream; writing only length bytes keeps a short
            // last chunk from adding stale buffer data.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.close();
            // 获取视频文件的 Uri
            Uri videoUri = getVideoUri(context);
            // 播放视频
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("oneshot", 0);
            intent.putExtra("configchange", 0);
            // This grants the receiving player read access to the content URI, which it could not
            // open otherwise.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(videoUri, "video/*");
            context.startActivity(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Uri getVideoUri(Context context) {
        File videoFile = new File(context.getFilesDir(), "SimpleCharm.mp4");
        return FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".provider", videoFile);
    }
}
