/*
 * Smoke test that DialogManager.startDialogView opens RegistView on a plain Activity as the newest
 * shown dialog. Each of five registration-layout views must be found in that dialog, with ids
 * resolved by name through ResourceUtil.
 */
package qs921.deepsea;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import deepsea.register.RegistView;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.util.ResourceUtil;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void registViewOpensWithTheViewsOfItsLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogManager.getInstance().startDialogView(activity, RegistView.class);
        Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        for (String id : new String[]{"reg_back_btn", "phone_reg_btn", "reg_compete_btn", "reg_pwd_edit", "et_input_account"}) {
            // The id name is the assertion message, so a failure names the view that was not
            // found.
            assertNotNull(id, dialog.findViewById(ResourceUtil.getId(activity, id)));
        }
    }
}
