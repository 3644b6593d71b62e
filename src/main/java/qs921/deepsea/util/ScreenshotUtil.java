/*
 * Captures an Activity's or a dialog's window as a PNG file in the app's external pictures
 * directory and reports whether the file was written. Both entry points pass the window's root
 * view to save, which draws it onto a bitmap of the same size.
 */
package qs921.deepsea.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截图保存账号密码：把窗口的DecorView画到Bitmap，以PNG保存到应用的图片目录
 * (getExternalFilesDir(Environment.DIRECTORY_PICTURES))
 */
public class ScreenshotUtil {

    public static boolean shot(Activity activity) {
        return save(activity, activity.getWindow().getDecorView());
    }

    public static boolean shotByDialog(Context context, Dialog dialog) {
        return save(context, dialog.getWindow().getDecorView());
    }

    private static boolean save(Context context, View view) {
        // A view not yet laid out has zero size, and Bitmap.createBitmap rejects a zero width or
        // height.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable; a directory that
        // cannot be made also ends here.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return false;
        }

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        // The millisecond timestamp gives each shot a new file name.
        File file = new File(dir, "deepsea_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            Logger.i("screenshot saved: " + file.getAbsolutePath() + " " + saved);
            return saved;
        } catch (IOException e) {
            Logger.e("screenshot failed: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The bitmap is recycled after the stream is closed, whether or not the write
            // succeeded.
            bitmap.recycle();
        }
    }
}
