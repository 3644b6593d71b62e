/*
 * Runs the example game end to end under Robolectric with native graphics. It starts
 * StubServerSupport, launches GameActivity and waits until FloatConfig's URL list is filled. Then
 * it clicks the login button and renders the activity and the login dialog into one PNG. The order
 * matters: the dialog only exists after the click and an idle main looper.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import qs921.deepsea.StubServerSupport;
import qs921.deepsea.floatingView.config.FloatConfig;

/**
 * The start (see README): the stand-in server and the example game under Robolectric. It opens
 * the login UI and saves the screen to target/example-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        StubServerSupport.start();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Proceeds only once the init answer has filled the floating-menu URL list, so login is
        // not tried before init finished.
        StubServerSupport.await(() -> !FloatConfig.getURLLIST().isEmpty());

        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        // Runs the queued main-looper work so the dialog opened by the click exists before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog login = ShadowDialog.getLatestDialog();

        View screen = activity.getWindow().getDecorView();
        View dialog = login.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        WindowManager.LayoutParams attrs = login.getWindow().getAttributes();
        // The dialog window is not part of the activity's view tree, so its dim layer is painted
        // by hand; dimAmount 0.5 gives alpha 127.
        if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
            canvas.drawColor(Color.argb((int) (attrs.dimAmount * 255), 0, 0, 0));
        }
        // Centers the dialog: a 1080-pixel-wide screen with a 900-pixel-wide dialog gives an x
        // offset of 90.
        canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
        dialog.draw(canvas);

        File png = new File("target/example-login.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }
}
