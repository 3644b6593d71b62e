package qs921.deepsea.floatingView;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Screen sizes in pixels for the floating button: width and height are the area the activity's
 * window can use, displayWidth and displayHeight the whole display (system bars included).
 */
public class ScreenInfo {

    public int width;
    public int height;
    public int displayWidth;
    public int displayHeight;

    public ScreenInfo(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        displayWidth = realMetrics.widthPixels;
        displayHeight = realMetrics.heightPixels;
    }
}
