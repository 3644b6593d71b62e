/*
 * Checks that RemoteServiceHandler binds to RemoteService and hands it the game values from
 * Constants. The test maps the bind intent to the binder of a Robolectric-built RemoteService so
 * the bind resolves in-process, then idles the main looper so the connection callback runs.
 */
package qs921.deepsea.service;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qs921.deepsea.util.Constants;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceHandlerTest {

    @Test
    public void startServiceBindsAndInitServiceReceivesTheGameValues() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Constants.gameId = "1001";
        Constants.appKey = "key7";
        Constants.channelId = "ch3";
        Constants.imei = "imei9";
        Constants.systemVersion = "35";
        Intent intent = new Intent("com.android.aidl.action.REMOTESERVICE")
                .addCategory("qs921.deepsea").setPackage("qs921.deepsea");
        // The mapped binder is only used for an intent matching this one in action, category and
        // package.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(activity, RemoteService.class),
                Robolectric.setupService(RemoteService.class).onBind(intent));
        RemoteServiceHandler.getInstance().startService(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // copyOfRange stops before index 7, so positions 2 to 6 must hold the five values in the
        // order gameId, appKey, channelId, imei, systemVersion.
        assertArrayEquals(new String[]{"1001", "key7", "ch3", "imei9", "35"},
                Arrays.copyOfRange(RemoteService.getInitValues(), 2, 7));
    }
}
