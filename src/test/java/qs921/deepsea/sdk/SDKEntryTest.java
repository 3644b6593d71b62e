/*
 * Exercises SDKEntry's init, exit and missing-config paths against the local test server. The init
 * tests reset FloatConfig first and then wait for getIsOpenFloat, which they take as the sign that
 * the server's init answer has been applied. One test withholds READ_PHONE_STATE, so init must go
 * through PermissionDialogFragment and the system request before it reaches the server. Expected
 * values are read from stubs/init.json rather than written into the test.
 */
package qs921.deepsea.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qs921.deepsea.StubServerSupport;
import qs921.deepsea.floatingView.config.FloatConfig;
import qs921.deepsea.sdk.callback.ExitCallback;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;

@RunWith(RobolectricTestRunner.class)
public class SDKEntryTest {

    /** A game whose assets hold no 921sdk.cnf. */
    public static class NoConfigActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            // The system Resources carry only framework assets, so the SDK's config file is not
            // found under this activity.
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void initAsksThePermissionThenTakesColourAndFloatMenuFromTheAnswer() throws Exception {
        StubServerSupport.start();
        // Presetting the colour means the assertion below compares against a value written by this
        // init rather than one left by an earlier test, as long as stubs/init.json holds a
        // different colour.
        Constants.buttonColor1 = "#e60012";
        // Turning the float menu off and emptying it makes the wait below end only after this
        // init's answer arrives.
        FloatConfig.setConfig(false, new ArrayList<String>());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's PackageManager grants every permission the manifest asks for: drop this one
        // so that, as on a device before the player answers, it is not granted
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Arrays.asList writes through to its array, so the permission's entry in
        // requestedPermissions becomes null in place and the array keeps its length.
        Collections.replaceAll(Arrays.asList(info.requestedPermissions), Manifest.permission.READ_PHONE_STATE, null);
        SDKEntry.getSdkInstance().init(activity, null);
        shadowOf(Looper.getMainLooper()).idle();

        // PermissionDialogFragment asks the system; the player allows it
        assertNotNull(activity.getFragmentManager().findFragmentByTag("nto_sh_permission"));
        // The permission request shows up as an activity started for result; answering it with a
        // grant lets init go on to the server.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        StubServerSupport.await(() -> FloatConfig.getIsOpenFloat());
        assertNull(activity.getFragmentManager().findFragmentByTag("nto_sh_permission"));

        // The path is resolved against the working directory the tests run in.
        JSONObject answer = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/init.json")), StandardCharsets.UTF_8));
        assertEquals(answer.getString("button_color1"), Constants.buttonColor1);
        JSONArray menu = answer.getJSONArray("float_menu");
        // Menu items must keep the order of float_menu, with each id and URL matching position by
        // position.
        assertEquals(menu.length(), FloatConfig.getURLLIST().size());
        for (int i = 0; i < menu.length(); i++) {
            Map<String, Object> item = FloatConfig.getJsonData(FloatConfig.getURLLIST().get(i));
            assertEquals(menu.getJSONObject(i).getInt("id"), item.get("id"));
            assertEquals(menu.getJSONObject(i).getString("url"), item.get("url"));
        }
        assertEquals(answer.getString("service_qq"), Constants.serviceQQ);
    }

    @Test
    public void initWithThePermissionsGrantedAsksNothingAndGoesOn() throws Exception {
        StubServerSupport.start();
        FloatConfig.setConfig(false, new ArrayList<String>());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKEntry.getSdkInstance().init(activity, null);
        StubServerSupport.await(() -> FloatConfig.getIsOpenFloat());
        // With the permission already granted, no activity is started for result and no permission
        // fragment is added.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(activity.getFragmentManager().findFragmentByTag("nto_sh_permission"));
    }

    @Test
    public void exitGameAnswersConfirmAndCancelAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> answers = new ArrayList<Boolean>();
        ExitCallback callback = new ExitCallback() {
            @Override
            public void onExit(boolean isExit) {
                answers.add(isExit);
            }
        };
        // Confirm is clicked first, so the callback must record true and then false; each click
        // must also dismiss its own dialog.
        for (String button : new String[]{"find_pwd_confirm_btn", "find_pwd_cancel_btn"}) {
            SDKEntry.getSdkInstance().exitGame(activity, callback);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(ResourceUtil.getId(activity, button)).performClick();
            assertFalse(button, dialog.isShowing());
        }
        assertEquals(List.of(true, false), answers);
    }

    @Test
    public void initWithoutGameIdShowsTheUnconfiguredTip() {
        Activity activity = Robolectric.buildActivity(NoConfigActivity.class).setup().get();
        // Idling lets the posted toast run before its text is compared.
        SDKEntry.getSdkInstance().init(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(ResourceUtil.getStringId(activity, "nto_sh_unconfig_params_tip")),
                ShadowToast.getTextOfLatestToast());
    }
}
