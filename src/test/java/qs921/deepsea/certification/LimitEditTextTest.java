/*
 * Checks that the name field of the real-name certification dialog accepts Chinese characters but
 * refuses Latin letters. Text goes in through the field's InputConnection, the same path a
 * keyboard uses, so the field's own input handling is tested rather than setText.
 */
package qs921.deepsea.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.util.ResourceUtil;

@RunWith(RobolectricTestRunner.class)
public class LimitEditTextTest {

    @Test
    public void latinLettersTypedInTheNameFieldAreRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogManager.getInstance().startDialogView(activity, IdCertificationView.class);
        LimitEditText name = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(activity, "et_name_input"));
        InputConnection input = name.onCreateInputConnection(new EditorInfo());
        // Starting with one accepted character lets the check below show that a refused commit
        // leaves the existing text untouched.
        input.commitText("张", 1);
        assertFalse(input.commitText("Li", 1));
        assertEquals("张", name.getText().toString());
        assertEquals(activity.getString(ResourceUtil.getStringId(activity, "nto_sh_input_realname_tip")), ShadowToast.getTextOfLatestToast());
    }
}
