/*
 * Tests the account-centre dialogs shown through DialogManager against the stub server: password
 * change, email and phone binding, password recovery by mail or SMS, SMS code autofill, and tab
 * switching. Both skins are covered: the plain views and the SY views. logIn() registers a new
 * account before each test and sets the same Constants and shared preferences a login would. The
 * tests fill fields by resource name, click through, and wait for toasts or dialogs, because
 * replies arrive on other threads. login(password) sends a real login for the account, so a test
 * can prove which password the server now accepts.
 */
package qs921.deepsea.usercenter.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Random;

import deepsea.register.RegistPresenter;
import deepsea.register.RegisterPresenter;
import qs921.deepsea.DialogHost;
import qs921.deepsea.StubServerSupport;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.usercenter.activity.BindTipDialog;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.DatabaseHelper;
import qs921.deepsea.util.ResourceUtil;
import sdk.deepsea.base.BaseDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountCenterDialogsTest {

    /**
     * Shared by digits() for the random names, passwords and phone numbers.
     */
    private static final Random RANDOM = new Random();
    private Activity activity;
    private String name;
    private String pwd;

    /** Registers a fresh account at the stand-in and leaves the state a login leaves. */
    @Before
    public void logIn() throws Exception {
        StubServerSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These settings switch on the email binding that the email tests go through.
        Constants.gameId = "1001";
        Constants.emailBindEnabled = true;
        name = "u" + digits(9);
        pwd = "p" + digits(7);
        final String[] answer = new String[1];
        // Overriding onRequestResult captures the raw reply without a view attached.
        new RegisterPresenter() {
            @Override
            protected void onRequestResult(String api, int code, String result, String msg) {
                answer[0] = result;
            }
        }.userRegist(activity, name, pwd);
        StubServerSupport.await(() -> answer[0] != null);
        JSONObject login = new JSONObject(answer[0]);
        Constants.userName = login.getString("uname");
        Constants.uid = login.getString("uid");
        Constants.tokenId = login.getString("tokenid");
        // The saved credentials are written synchronously with commit, so the modify test can see
        // them overwritten.
        activity.getSharedPreferences("deepsea_self", Context.MODE_PRIVATE).edit()
                .putString("username", name).putString("password", pwd).commit();
    }

    @Test
    public void modifyPasswordSavesItAndLoginThenNeedsIt() throws Exception {
        // The local user row holds the plain password, so the password change has a stored entry
        // to update and hash.
        new DatabaseHelper(activity).getWritableDatabase().execSQL(
                "insert into user(name,pwd,time,realname) values(?,?,'1','-99')", new Object[]{name, pwd});
        Dialog dialog = open(ModifyPwdView.class);
        type(dialog, "old_pwd_edit", pwd);
        type(dialog, "new_pwd_edit", "newpwd88");
        type(dialog, "confirm_pwd_edit", "newpwd88");
        click(dialog, "usercenter_commit");
        awaitToast("nto_shsdk_modify_pwd_success");
        assertFalse(dialog.isShowing());
        // The saved credentials must now hold the new password.
        assertEquals("newpwd88", activity.getSharedPreferences("deepsea_self", 0).getString("password", ""));
        DialogHost.assertPwdHashed(activity, name);
        // -1 means the server refused the old password; 0 means it accepted the new one.
        assertEquals(-1, login(pwd));
        assertEquals(0, login("newpwd88"));
    }

    @Test
    public void modifyPasswordRefusesWrongOldPasswordAndMismatchedConfirmation() throws Exception {
        Dialog dialog = open(SYModifyPwdView.class);
        type(dialog, "old_pwd_edit", pwd + "x");
        type(dialog, "new_pwd_edit", "newpwd88");
        type(dialog, "confirm_pwd_edit", "newpwd88");
        click(dialog, "usercenter_commit");
        awaitToast("nto_shsdk_input_wrong_pwd");
        type(dialog, "old_pwd_edit", pwd);
        // The new and confirm fields differ only in case. The mismatch is rejected on the spot
        // with no request, so the toast is checked without waiting and the dialog stays open.
        type(dialog, "confirm_pwd_edit", "NEWPWD88");
        click(dialog, "usercenter_commit");
        assertEquals(string("nto_shsdk_modify_pwd_confirm_err"), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Neither refused attempt changed the password on the server.
        assertEquals(0, login(pwd));
    }

    @Test
    public void bindEmailOnceThenFindPasswordByIt() throws Exception {
        String mail = name + "@example.com";
        Dialog dialog = open(SYBandEmailView.class);
        type(dialog, "old_pwd_edit", pwd);
        // In the email skin, new_pwd_edit is the mail field.
        type(dialog, "new_pwd_edit", mail);
        click(dialog, "usercenter_commit");
        StubServerSupport.await(() -> ShadowDialog.getLatestDialog() instanceof BindTipDialog);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        click(tip, "bind_confirm_btn");
        assertFalse(tip.isShowing());
        type(dialog, "old_pwd_edit", pwd);
        type(dialog, "new_pwd_edit", mail);
        // Binding the same address a second time must fail with the eighth email failure toast.
        click(dialog, "usercenter_commit");
        awaitToast("nto_shsdk_band_email_fail_8");

        // The find-password tab replaces the dialog, so the latest dialog is the recovery form.
        click(dialog, "find_pwd");
        Dialog find = ShadowDialog.getLatestDialog();
        type(find, "confirm_pwd_edit", mail);
        click(find, "usercenter_commit");
        awaitToast("nto_shsdk_find_pwd_mail");
        // The recovery mail carries the new password, and logging in with it succeeds.
        assertEquals(0, login(StubServerSupport.lastMessageTo(mail)));
    }

    @Test
    public void bindPhoneWithThePrintedCodeThenFindPasswordByIt() throws Exception {
        String phone = "13" + digits(9);
        Dialog dialog = open(BandPhoneView.class);
        type(dialog, "old_pwd_edit", pwd);
        type(dialog, "new_pwd_edit", phone);
        click(dialog, "get_code");
        StubServerSupport.await(() -> StubServerSupport.lastMessageTo(phone) != null);
        type(dialog, "code_edit", StubServerSupport.lastMessageTo(phone));
        click(dialog, "usercenter_commit");
        DialogHost.assertLoading(activity, "nto_shsdk_band_phone");
        awaitToast("nto_shsdk_band_phone_success");
        assertFalse(dialog.isShowing());

        Dialog find = open(FindPwdView.class);
        // This number is not bound to the account, so recovery is refused before the real number
        // is tried.
        type(find, "confirm_pwd_edit", "13900000000");
        click(find, "usercenter_commit");
        awaitToast("nto_shsdk_find_pwd_phone_error");
        type(find, "confirm_pwd_edit", phone);
        click(find, "usercenter_commit");
        awaitToast("nto_shsdk_find_pwd_phone");
        // The last SMS to the bound phone holds the reset password.
        assertEquals(0, login(StubServerSupport.lastMessageTo(phone)));
    }

    @Test
    public void smsCodeFillsTheCodeFieldAfterGetCodeAndTheObserverGoesWithTheDialog() throws Exception {
        Uri sms = Uri.parse("content://sms");
        // Both phone skins have to register and release the same SMS observer.
        for (Class<? extends BaseDialog> skin : List.of(BandPhoneView.class, SYBandPhoneView.class)) {
            String phone = "13" + digits(9);
            Dialog dialog = open(skin);
            type(dialog, "old_pwd_edit", pwd);
            type(dialog, "new_pwd_edit", phone);
            click(dialog, "get_code");
            // A disabled get_code button means the code request has been sent and the observer is
            // registered.
            StubServerSupport.await(() -> !view(dialog, "get_code").isEnabled());
            RoboCursor inbox = new RoboCursor();
            inbox.setColumnNames(List.of("body"));
            // A one-row inbox cursor whose body holds the code inside surrounding text, so the
            // observer has to pick the code out of the message.
            inbox.setResults(new Object[][]{{"验证码" + StubServerSupport.lastMessageTo(phone) + "，5分钟内有效"}});
            shadowOf(activity.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), inbox);
            activity.getContentResolver().notifyChange(sms, null);
            StubServerSupport.await(() -> StubServerSupport.lastMessageTo(phone).equals(((EditText) view(dialog, "code_edit")).getText().toString()));
            click(dialog, "usercener_back");
            // Closing with the back button must unregister the observer, so the next skin starts
            // with none.
            StubServerSupport.await(() -> shadowOf(activity.getContentResolver()).getContentObservers(sms).isEmpty());
        }
    }

    @Test
    public void tabsMoveBetweenTheFourDialogsOfOneSkin() {
        // The tabs are checked once per skin: false for the plain views, true for SY.
        for (boolean sy : new boolean[]{false, true}) {
            Dialog dialog = open(sy ? SYModifyPwdView.class : ModifyPwdView.class);
            for (String tab : new String[]{"find_pwd", "band_email", "band_phone", "modify_pwd"}) {
                click(dialog, tab);
                // Clicking a tab dismisses the current dialog and shows the one for that tab.
                assertFalse(tab, dialog.isShowing());
                dialog = ShadowDialog.getLatestDialog();
                assertTrue(tab, dialog.isShowing());
                // In the new dialog, its own tab is disabled, and the SY skin is pinned to the top
                // of the window.
                assertFalse(tab, view(dialog, tab).isEnabled());
                assertEquals(tab, sy, dialog.getWindow().getAttributes().gravity == Gravity.TOP);
            }
            // The loop ends on the modify tab, so that dialog is dismissed before the other skin
            // is opened.
            dialog.dismiss();
        }
    }

    /** Logs in through the login presenter and answers the stand-in's ret. */
    private int login(String password) throws InterruptedException {
        // Integer.MIN_VALUE marks "no reply yet", since the server's return codes include 0 and
        // -1.
        final int[] ret = {Integer.MIN_VALUE};
        new RegistPresenter() {
            @Override
            protected void onRequestResult(String api, int code, String content, String message) {
                ret[0] = code;
            }
        }.userLogin(activity, name, password);
        StubServerSupport.await(() -> ret[0] != Integer.MIN_VALUE);
        return ret[0];
    }

    private Dialog open(Class<? extends BaseDialog> type) {
        DialogManager.getInstance().startDialogView(activity, type);
        return ShadowDialog.getLatestDialog();
    }

    private android.view.View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getId(activity, id));
    }

    private void type(Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    private void click(Dialog dialog, String id) {
        // performClick returns true only when a click listener ran, so this assert also catches a
        // view with no handler.
        assertTrue(id, view(dialog, id).performClick());
    }

    private String string(String name) {
        return activity.getString(ResourceUtil.getStringId(activity, name));
    }

    private void awaitToast(String name) throws InterruptedException {
        final String text = string(name);
        StubServerSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns n random decimal digits; leading zeros are possible, so only the length is fixed.
     */
    private static String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }
}
