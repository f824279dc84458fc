/*
 * Picks an avatar image and turns it into a downscaled bitmap plus its base64 JPEG text, packed in
 * a UserAvaterBean. The single shared instance holds the activity given to setActivity, which
 * openCamera, toAlbum and imageUpload use, so setActivity must run first. The camera writes to one
 * fixed file in the app's files directory, which uploadCapture then reads back, while album
 * results arrive as a content URI. Both paths end in toAvatar, which returns null on any read or
 * decode failure.
 */
package com.tb.library_base.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.tb.library_base.bean.UserAvaterBean;
import com.tb.library_base.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Takes an avatar from the camera (request 1003) or the album (request 1004). The activity set
 * with setActivity receives the result and hands it to uploadCapture or imageUpload.
 */
public class AvatarTool {
    private static AvatarTool avatarTool;
    private static final int AVATAR_SIZE = 480; //采样后头像最长边不小于此值
    private Activity activity;

    public static AvatarTool getInstance() {
        if (avatarTool == null) {
            synchronized (AvatarTool.class) {
                if (avatarTool == null) {
                    avatarTool = new AvatarTool();
                }
            }
        }
        return avatarTool;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each capture overwrites the same avatar.jpg, so only the latest photo is kept.
     */
    private File captureFile(Activity activity) {
        return new File(activity.getFilesDir(), "avatar.jpg");
    }

    /**
     * 拍照: the camera writes the photo into the files directory through the app's FileProvider.
     */
    public void openCamera() {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", captureFile(activity));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write through the content URI, since the file lives in the app's
        // private storage.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, Constants.REQUEST_CAPTURE);
    }

    /**
     * 相册选图
     */
    public void toAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, Constants.IMAGE_REQUEST_CODE);
    }

    /**
     * 读取拍照结果
     */
    public UserAvaterBean uploadCapture(Activity activity) {
        return toAvatar(activity, Uri.fromFile(captureFile(activity)));
    }

    /**
     * 读取相册结果
     */
    public UserAvaterBean imageUpload(Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        return toAvatar(activity, data.getData());
    }

    /**
     * Decodes the image scaled down by a power of two, then encodes it as JPEG base64. Returns
     * null when the image cannot be read.
     */
    private UserAvaterBean toAvatar(Activity activity, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the dimensions, so no pixel memory is allocated.
            options.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size while the next halving still leaves the longest side at
            // least 480. For a 4000x3000 photo, 4000/2, /4 and /8 give 2000, 1000 and 500, so the
            // loop reaches 8; 4000/16 is 250, so it stops there and the image decodes at about
            // 500x375.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= AVATAR_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            // The stream is opened again because the first pass has consumed it.
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            UserAvaterBean bean = new UserAvaterBean();
            bean.bitmap = bitmap;
            bean.baseStr = CommonUtil.encodeToString(outputStream.toByteArray());
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
