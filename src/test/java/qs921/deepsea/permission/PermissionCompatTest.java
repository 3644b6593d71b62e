/*
 * Checks PermissionCompat's wrappers around ActivityCompat on a Robolectric activity. A request
 * with code 2 must reach the activity as a request for READ_PHONE_STATE, and a null activity must
 * be accepted without throwing. The test also checks the results given when the named
 * ActivityCompat method does not exist.
 */
package qs921.deepsea.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionCompatTest {

    @Test
    public void requestPermissionAsksThroughActivityCompatAndNullActivityAsksNothing() {
        // This call comes before the activity exists, so the request read back below can only come
        // from the call that follows.
        PermissionCompat.requestPermission(null, 2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionCompat.requestPermission(activity, 2);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        assertEquals(2, request.requestCode);
        // a method that ActivityCompat lacks: not granted, no rationale, instead of a NullPointerException
        assertEquals(PackageManager.PERMISSION_DENIED, PermissionCompat.checkSelfPermission(activity, Manifest.permission.CAMERA, "noSuchMethod"));
        assertFalse(PermissionCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA, "noSuchMethod"));
    }
}
