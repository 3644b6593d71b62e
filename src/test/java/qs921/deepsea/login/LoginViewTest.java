/*
 * Runs the login dialogs end to end against the local test server, using DialogHost helpers that
 * find views by resource name, type, click and read toasts. DialogHost.logins records each
 * reported login as "code account password", so its size counts the logins so far and each entry
 * shows the credentials that were used. The tests cover logging in with a saved account, the
 * password error view after three failures followed by the back key, and registering and logging
 * in through the SY dialogs.
 */
package qs921.deepsea.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static qs921.deepsea.DialogHost.click;
import static qs921.deepsea.DialogHost.dialogWith;
import static qs921.deepsea.DialogHost.logins;
import static qs921.deepsea.DialogHost.text;
import static qs921.deepsea.DialogHost.toastIs;
import static qs921.deepsea.DialogHost.type;
import static qs921.deepsea.DialogHost.view;

import android.app.Dialog;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qs921.deepsea.DialogHost;
import qs921.deepsea.StubServerSupport;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.exit.ExitGameDialog;
import qs921.deepsea.sdk.SDKEntry;
import qs921.deepsea.util.ResourceUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {

    @Test
    public void loginWithTheSavedAccount() throws Exception {
        DialogHost.start();
        // quickRegister already leaves one entry in logins, so the login with the saved account is
        // the second one.
        String[] account = DialogHost.quickRegister();
        SDKEntry.getSdkInstance().login(DialogHost.activity);
        // The login dialog comes up filled with the account and password that were just
        // registered.
        assertEquals(account[0], text("login_account_edit"));
        assertEquals(account[1], text("login_pwd_edit"));
        click("login_enter_btn");
        StubServerSupport.await(() -> logins.size() == 2);
        assertEquals("0 " + account[0] + " " + account[1], logins.get(1));
    }

    @Test
    public void thirdWrongPasswordOpensPwdErrorViewAndBackAsksToExit() throws Exception {
        DialogHost.start();
        SDKEntry.getSdkInstance().login(DialogHost.activity);
        type("login_account_edit", "n" + DialogHost.newPhone().substring(4));
        type("login_pwd_edit", "wrong123");
        // Each round waits for the i-th toast, so a click counts only once its answer has come
        // back; the password error view must stay absent until the third failure.
        for (int i = 1; i <= 3; i++) {
            assertNull(view("find_pwd_confirm_btn"));
            click("login_enter_btn");
            final int toasts = i;
            StubServerSupport.await(() -> ShadowToast.shownToastCount() == toasts);
            assertTrue(toastIs("nto_shsdk_account_login_error"));
        }
        assertTrue(view("find_pwd_confirm_btn") != null);
        assertTrue(logins.isEmpty());

        // dialogWith picks the dialog that holds the login button, so the back key goes to the
        // login dialog rather than to whichever dialog is newest.
        Dialog login = dialogWith("login_enter_btn");
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitGameDialog && exit.isShowing());
        // cancel only: confirming calls System.exit
        exit.findViewById(ResourceUtil.getId(DialogHost.activity, "find_pwd_cancel_btn")).performClick();
        assertFalse(exit.isShowing());
        assertTrue(login.isShowing());
    }

    @Test
    public void syDialogsRegisterAndLogIn() throws Exception {
        DialogHost.start();
        DialogManager.getInstance().startDialogView(DialogHost.activity, SYLoginView.class);
        click("tv_login_regist");
        // The register view fills in the account name only after the server answers, so the test
        // waits for it before reading the name and password.
        StubServerSupport.await(() -> text("et_input_account").length() > 0);
        String name = text("et_input_account");
        String pwd = text("reg_pwd_edit");
        click("reg_compete_btn");
        StubServerSupport.await(() -> logins.size() == 1);
        assertEquals("0 " + name + " " + pwd, logins.get(0));
        assertTrue(toastIs("nto_shsdk_regist_suc_screen"));

        // Opening the login view again after registration shows that the new name was kept as the
        // last account.
        DialogManager.getInstance().startDialogView(DialogHost.activity, SYLoginView.class);
        assertEquals(name, text("login_account_edit"));
        click("login_enter_btn");
        StubServerSupport.await(() -> logins.size() == 2);
        assertEquals("0 " + name + " " + pwd, logins.get(1));

        DialogManager.getInstance().startDialogView(DialogHost.activity, SYLoginView.class);
        click("tv_login_regist");
        String phone = DialogHost.newPhone();
        DialogHost.phoneRegister(phone, "pwd12345");
        StubServerSupport.await(() -> logins.size() == 3);
        assertEquals("0 " + phone + " pwd12345", logins.get(2));
        // After the phone registration, assertPwdHashed checks what was stored on the device for
        // that number.
        DialogHost.assertPwdHashed(DialogHost.activity, phone);
    }
}
