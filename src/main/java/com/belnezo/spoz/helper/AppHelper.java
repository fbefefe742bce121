/*
 * Static helpers for screen, image, file and text work: blurring a bitmap into an ImageView,
 * parsing numbers with a fallback value, capturing the root view's drawing cache as a bitmap or
 * PNG file, writing a bitmap as JPEG, taking an early frame from a raw video resource, reading an
 * asset into one string and reading a static int field by reflection. Each method stands alone, so
 * no call order is required. The only shared state is the public static screen size fields, which
 * no method here reads or writes.
 */
package com.belnezo.spoz.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.belnezo.spoz.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import jp.wasabeef.blurry.Blurry;

public class AppHelper {

    public static final boolean DEBUG = false;
    public static int screenWidth;
    public static int screenHeight;

    public static void blurry(Context context, Bitmap bitmap, ImageView view) {
        // A null bitmap falls back to the bundled landing-page background, so the view always
        // receives a blurred image.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.landingpage_bg_a_bg);
        }
        // Sampling 8 shrinks the source by a factor of 8 before the radius-5 blur, and the
        // semi-transparent grey is laid over the result.
        Blurry.with(context)
                .radius(5)
                .sampling(8)
                .color(Color.parseColor("#44888888"))
                .from(bitmap)
                .into(view);
    }

    /**
     * Any failure returns the fallback, including null, empty or non-numeric text and out-of-range
     * values. For example, parseInt("12a", 0) gives 0 and parseInt("42", 0) gives 42.
     */
    public static int parseInt(String s, int i) {
        try {
            return Integer.parseInt(s);
        } catch (Exception ignored) {
            return i;
        }
    }

    /**
     * Float.parseFloat throws NullPointerException on null rather than NumberFormatException, and
     * catching Exception handles both cases by returning f.
     */
    public static float parseFloat(String s, float f) {
        try {
            return Float.parseFloat(s);
        } catch (Exception ignored) {
            return f;
        }
    }

    /**
     * Enables the drawing cache on the root view and reads it from there; the bitmap is the
     * cache itself and can be null.
     */
    public static Bitmap takeScreenshot(View rootView) {
        // 获取显示区域的视图
        View view = rootView.getRootView();
        // 允许查看视图的绘图缓存
        view.setDrawingCacheEnabled(true);
        // 从视图中生成位图
        view.buildDrawingCache();
        // 获取位图
        Bitmap bitmap = view.getDrawingCache();

        return bitmap;
    }

    /**
     * Captures the view the same way takeScreenshot does, then writes it as PNG. PNG is lossless,
     * so the quality value 100 has no effect. Write errors are printed rather than thrown, so the
     * caller cannot tell whether the file was created.
     */
    public static void saveCurrentImage(View rootView, String filePath) {
        // 获取显示区域的视图
        View view = rootView.getRootView();
        // 允许查看视图的绘图缓存
        view.setDrawingCacheEnabled(true);
        // 从视图中生成位图
        view.buildDrawingCache();
        // 获取位图
        Bitmap bitmap = view.getDrawingCache();

        // The drawing cache can be null, for example for a view with zero size, and in that case
        // no file is written.
        if (null != bitmap) {
            System.out.println("bitmap got!");

            try {
                // 创建一个存储该图像的文件
                FileOutputStream out = new FileOutputStream(filePath);
                //选择位图的PNG压缩输出流
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                System.out.println("file " + filePath + "output done.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("bitmap is NULL!");
        }
    }

    /**
     * Compresses to JPEG at quality 80 into memory first, then writes the whole byte array in one
     * call. JPEG has no alpha channel, so transparency is lost. IOException from opening or
     * writing the file reaches the caller.
     */
    public static void bitmapToFile(Bitmap bmp, File output) throws IOException {
        ByteArrayOutputStream bytearroutputstream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, bytearroutputstream);
        byte[] btypeArray = bytearroutputstream.toByteArray();
        FileOutputStream out = new FileOutputStream(output);
        out.write(btypeArray);
        out.flush();
        out.close();
    }

    public static Bitmap getVideoFrameBitmap(Context context, int resId) {
        // Addresses a raw resource of this package by numeric id through the android.resource
        // scheme.
        Uri video = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(context, video);
            // The time argument is in microseconds, so 10 with OPTION_PREVIOUS_SYNC gives the sync
            // frame at or before 10 µs, which is effectively the opening key frame. The result may
            // be null.
            return mmr.getFrameAtTime(10, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
        } finally {
            // Release runs in finally, so the retriever is freed even when setDataSource throws. A
            // failure during release is swallowed so that it cannot hide the original exception.
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String assetsToString(Context context, String fileName, String encoding) throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStream stream = context.getAssets().open(fileName);
        BufferedReader br = new BufferedReader(new InputStreamReader(stream, encoding));
        String line = null;
        // readLine strips line endings and the lines are appended with no separator, so an asset
        // containing "a\nb" returns "ab".
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        return sb.toString();
    }

    /**
     * 利用反射取得資源類別中指定名稱的資源ID
     *
     * @param resName
     * @param myClass
     * @return 資源ID，失敗時為 -1
     */

    public static int getResId(String resName, Class<?> myClass) {
        // For a static field the object argument of getInt is ignored, so passing the Field itself
        // works. For example, getResId("icon", R.drawable.class) returns that drawable's id, and
        // an unknown name returns -1 after the stack trace is printed.
        try {
            // 利用反射拿到指定的資源類別
            Field idField = myClass.getDeclaredField(resName);
            // 將資源ID取出
            return idField.getInt(idField);

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

    }

}
