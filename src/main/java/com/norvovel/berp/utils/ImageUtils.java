/*
 * Image helpers for view sizing and for saving pictures as JPEG files. downloadPic and
 * onSaveBitmap each do their work on a new plain thread and report only through the given callback
 * interface, never to the main thread. Both end in save, which writes the file and sends a media
 * scan broadcast so the gallery can list it.
 */
package com.norvovel.berp.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.norvovel.berp.app.BC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Image download and save, and view sizing.
 */
public class ImageUtils {

    public interface saveBitmapCallBack {
        void onSaveSuccess(Bitmap bitmap);

        void onFailure(int errorCode, String msg);
    }

    public interface OnSaveFileCallBack {
        void onSaveSuccess(String path);

        void onFailure(int code, String errorMsg);
    }

    /** Sets the view's width and height in dp. */
    public static void change(View view, int widthDp, int heightDp) {
        // Needs existing layout params, since it edits them rather than creating new ones; 57dp at
        // density 3 becomes 171.5 + 0.5, truncated to 172.
        float density = view.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = (int) (widthDp * density + 0.5f);
        lp.height = (int) (heightDp * density + 0.5f);
        view.setLayoutParams(lp);
    }

    /** Downloads the picture and saves it to the phone; the callback runs on a background thread. */
    public static void downloadPic(String url, Context context, saveBitmapCallBack callBack) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                // decodeStream returns null for data that isn't a picture, and that is reported as
                // a failure rather than saved.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    callBack.onFailure(-1, "not a picture");
                    return;
                }
                save(bitmap, context, "download" + System.currentTimeMillis() + ".jpg");
                // The callback gets the decoded bitmap, not the saved file's path.
                callBack.onSaveSuccess(bitmap);
            } catch (Exception e) {
                // Network, decode and write errors all arrive here with code -1.
                callBack.onFailure(-1, e.toString());
            }
        }).start();
    }

    /** Saves the bitmap as a JPEG temp file; the callback runs on a background thread. */
    public static void onSaveBitmap(Bitmap bitmap, Context context, String fileName, OnSaveFileCallBack callBack) {
        new Thread(() -> {
            try {
                // A failed write throws out of save, so success is reported only after the file is
                // complete.
                callBack.onSaveSuccess(save(bitmap, context, fileName).getAbsolutePath());
            } catch (Exception e) {
                callBack.onFailure(-1, e.toString());
            }
        }).start();
    }

    /** Writes the JPEG and tells the gallery about it. */
    private static File save(Bitmap bitmap, Context context, String fileName) throws Exception {
        File file = BC.INSTANCE.getTempFile(fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting, the largest file with the least loss.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Sent only after the stream is closed, so the scanner sees the finished file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file;
    }
}
