/*
 * Drives the fragment screens of SecondUi against the stub server: registration, phone
 * registration, terms, the account tabs, customer service and login. setUp initialises the SDK on
 * a plain host Activity and records the login callback's code. It waits for the init answer to
 * fill Constants.serviceQQ and only then builds SecondUi. The view helpers search the fragment
 * shown in fl_content first, then the window, and click idles the main looper so posted fragment
 * transactions run. Accounts needed as preconditions are posted straight to the server, and
 * certify completes the real-name dialog with an ID number whose check character is computed.
 */
package qs921.deepsea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import deepsea.register.PhoneRegisterFragment;
import deepsea.register.PhoneSetPwdFragment;
import deepsea.register.RegisterFragment;
import deepsea.register.RegisterItemFragment;
import qs921.deepsea.certification.BandTipDialog;
import qs921.deepsea.login.LoginResult;
import qs921.deepsea.sdk.SDKEntry;
import qs921.deepsea.sdk.callback.SDKCallback;
import qs921.deepsea.usercenter.account.BindEmailFragment;
import qs921.deepsea.usercenter.account.BindPhoneFragment;
import qs921.deepsea.usercenter.account.FindPwdFragment;
import qs921.deepsea.usercenter.account.ModifyPwdFragment;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ParamsUtil;
import qs921.deepsea.util.ResourceUtil;

@RunWith(RobolectricTestRunner.class)
public class SecondUiTest {

    private final Random random = new Random();
    /**
     * Stays null until the login callback fires, so tests can assert that no login happened.
     */
    private Integer loginCode;
    private Activity host;
    private SecondUi ui;

    @Before
    public void setUp() throws Exception {
        StubServerSupport.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Cleared because Constants fields are static; the await below then waits for this run's
        // init answer.
        Constants.serviceQQ = "";
        SDKEntry.getSdkInstance().init(host, new SDKCallback() {
            @Override
            public void onLoginCallback(int code, LoginResult result, String msg) {
                loginCode = code;
            }
        });
        StubServerSupport.await(() -> !Constants.serviceQQ.isEmpty());
        // Set before SecondUi is built so every tab starts clickable; one test sets it false
        // before opening the tabs.
        Constants.showAllTabs = true;
        ui = Robolectric.buildActivity(SecondUi.class).setup().get();
    }

    private View view(String id) {
        Fragment f = ui.getFragmentManager().findFragmentById(ResourceUtil.getId(ui, "fl_content"));
        // The fragment's own view is searched first because the login form and the fragments reuse
        // ids such as et_input_account; with no fragment shown, the decor view is searched.
        View root = f != null && f.getView() != null ? f.getView() : ui.getWindow().getDecorView();
        View v = root.findViewById(ResourceUtil.getId(ui, id));
        return v != null ? v : ui.findViewById(ResourceUtil.getId(ui, id));
    }

    private void click(String id) {
        view(id).performClick();
        // Idling after each click runs the fragment transactions and other work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Fragment current() {
        // Pending transactions are run before reading, and null means no fragment is in
        // fl_content, as after phone registration returns to the login form.
        shadowOf(Looper.getMainLooper()).idle();
        return ui.getFragmentManager().findFragmentById(ResourceUtil.getId(ui, "fl_content"));
    }

    private void awaitToast(String name) throws Exception {
        // The string resource name is resolved to its text once, and the wait compares it with the
        // latest toast.
        final String expected = ui.getString(ResourceUtil.getStringId(ui, name));
        StubServerSupport.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String digits(int n) {
        // Each of the n characters is an independent digit from 0 to 9, so leading zeros can
        // occur, for example "042" for n = 3.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    /** The showing dialog that holds the view with this id. */
    private Dialog awaitDialog(String id) throws Exception {
        final int viewId = ResourceUtil.getId(ui, id);
        // The dialog must be the newest one, be showing, and contain the view, so an older dialog
        // with the same id does not count.
        StubServerSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the forced real-name dialog with a valid ID number of one born on that day (yyyyMMdd). */
    private void certify(String born) throws Exception {
        Dialog d = awaitDialog("et_name_input");
        // A fixed six-digit prefix, the eight-digit birth date and three random digits make 17
        // digits.
        String id17 = "110105" + born + digits(3);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // Each digit is multiplied by its weight and summed; sum % 11 then indexes "10X98765432",
        // so a remainder of 0 gives '1' and a remainder of 2 gives 'X'.
        for (int i = 0; i < 17; i++) sum += (id17.charAt(i) - '0') * w[i];
        ((TextView) d.findViewById(ResourceUtil.getId(ui, "et_name_input"))).setText("张三");
        ((TextView) d.findViewById(ResourceUtil.getId(ui, "et_id_input"))).setText(id17 + "10X98765432".charAt(sum % 11));
        d.findViewById(ResourceUtil.getId(ui, "bt_cer")).performClick();
        // Returns only after the login callback has set loginCode.
        StubServerSupport.await(() -> loginCode != null);
    }

    /** Sets up an account on the stand-in directly (not through the screens under test). */
    private static void post(String path, String... values) throws Exception {
        // The server base address comes from the system property "deepsea.server", and path is
        // appended to it.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("deepsea.server") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The values packed by ParamsUtil.getDecodeParams are sent URL-encoded as the single
            // form field "param".
            out.write(("param=" + URLEncoder.encode(ParamsUtil.getDecodeParams(values), "UTF-8")).getBytes("UTF-8"));
        }
        // Any response other than HTTP 200 fails the test before the screens are used.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    @Test
    public void registersARandomAccount() throws Exception {
        click("tv_register");
        assertTrue(current() instanceof RegisterFragment);
        // The suggestion arrives asynchronously; a leading "n" marks that the server's name has
        // been filled in.
        StubServerSupport.await(() -> text("et_input_account").startsWith("n"));
        click("reg_compete_btn");
        // An adult birth date lets the login finish, so the callback code is 0 and SecondUi
        // closes.
        certify("19900307");
        assertEquals(Integer.valueOf(0), loginCode);
        assertTrue(ui.isFinishing());
    }

    /** SecondUi finishes after a minor's registration: the reminder and the alarms' dialogs show over the game. */
    @Test
    public void minorRegisteredHereGetsTheReminderAndAlarmDialogsOverTheGame() throws Exception {
        click("tv_register");
        StubServerSupport.await(() -> text("et_input_account").startsWith("n"));
        click("reg_compete_btn");
        // A 2015 birth date makes the account a minor's.
        certify("20150101");
        assertTrue(ui.isFinishing());
        StubServerSupport.await(() -> ShadowDialog.getLatestDialog() instanceof BandTipDialog);
        // The reminder's base context must be the host game, because SecondUi is finishing.
        assertSame(host, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // Each pair is a broadcast action and the string name of the message that its alert must
        // show, over the host as well.
        for (String[] alarm : new String[][]{{"underAgeDialog", "nto_sh_underage_time_tip"}, {"underAgeSleepTime", "nto_sh_underage_sleep_tip"}}) {
            host.sendBroadcast(new Intent(alarm[0]));
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(host.getString(ResourceUtil.getStringId(host, alarm[1])), shadowOf(tip).getMessage().toString());
            assertSame(host, ((ContextWrapper) tip.getContext()).getBaseContext());
        }
    }

    @Test
    public void registersByPhoneAndLogsIn() throws Exception {
        // "13" plus nine digits gives an 11-digit number that is most likely unregistered.
        final String phone = "13" + digits(9);
        click("tv_register");
        click("bt_phone_register");
        assertTrue(current() instanceof PhoneRegisterFragment);
        type("et_input_account", phone);
        click("bt_getcode");
        // The code is read from what the server recorded as sent to this number.
        StubServerSupport.await(() -> StubServerSupport.lastMessageTo(phone) != null);
        type("et_input_code", StubServerSupport.lastMessageTo(phone));
        click("bt_goto_setpwd");
        StubServerSupport.await(() -> current() instanceof PhoneSetPwdFragment);
        assertEquals(phone, text("tv_phone_no"));
        type("et_input_pwd", "secret99");
        click("bt_enter_center");
        // After the password is set, no fragment remains and the login form is showing again.
        StubServerSupport.await(() -> current() == null);
        DialogHost.assertPwdHashed(ui, phone);
        // The login form is prefilled with the new phone number.
        assertEquals(phone, text("et_input_account"));
        click("bt_login");
        certify("19900307");
        assertEquals(Integer.valueOf(0), loginCode);
        assertTrue(ui.isFinishing());
    }

    @Test
    public void termsPageReturnsToItsOpener() throws Exception {
        // From either registration page, the terms link opens RegisterItemFragment, and its button
        // returns to that page.
        click("tv_register");
        click("tv_agree");
        assertTrue(current() instanceof RegisterItemFragment);
        click("bt_enter_center");
        assertTrue(current() instanceof RegisterFragment);
        click("bt_phone_register");
        click("tv_agree");
        click("bt_enter_center");
        assertTrue(current() instanceof PhoneRegisterFragment);
    }

    @Test
    public void tabsSwitchFragments() throws Exception {
        click("tv_find_pwd");
        assertTrue(current() instanceof FindPwdFragment);
        assertEquals(View.VISIBLE, view("rg_user_list").getVisibility());
        Class<?>[] expected = {ModifyPwdFragment.class, FindPwdFragment.class, BindEmailFragment.class, BindPhoneFragment.class};
        // rl_ ids are numbered from 1; for example, i = 2 clicks "rl_3" and expects
        // BindEmailFragment.
        for (int i = 0; i < 4; i++) {
            click("rl_" + (i + 1));
            assertEquals(expected[i], current().getClass());
        }
        // The back button hides the tabs and shows the login form again.
        click("bt_reback");
        assertEquals(View.VISIBLE, view("ll_login_form").getVisibility());
    }

    @Test
    public void servicePageShowsInitValues() throws Exception {
        click("tv_service");
        // endsWith is used because each text view shows its init value after a label.
        assertTrue(text("tv_kf_phone").endsWith("123456789"));
        assertTrue(text("tv_kf_QQ").endsWith("800000000"));
        assertTrue(text("tv_kf_WX").endsWith("game_service"));
        assertTrue(text("tv_kf_time").endsWith("每天 9:00-22:00"));
    }

    @Test
    public void thirdTabUnclickableWhenNotAllTabsShown() throws Exception {
        Constants.showAllTabs = false;
        click("tv_find_pwd");
        // With showAllTabs false, the third tab (email binding) cannot be clicked.
        assertFalse(view("rl_3").isClickable());
    }

    private String account(String pwd) throws Exception {
        // "t" plus nine random digits, registered directly so the screen under test starts from an
        // existing account.
        String name = "t" + digits(9);
        post("user/register", name, pwd);
        return name;
    }

    @Test
    public void modifyPwd() throws Exception {
        String name = account("oldpwd1");
        click("tv_find_pwd");
        click("rl_1");
        type("et_input_account", name);
        type("et_input_pwd", "wrong11");
        type("et_input_new_pwd", "newpwd2");
        type("et_confirm_pwd", "newpwd2");
        click("bt_goto_modify");
        // A wrong old password is refused first; the same form is then resubmitted with the right
        // one.
        awaitToast("nto_shsdk_input_wrong_pwd");
        type("et_input_pwd", "oldpwd1");
        click("bt_goto_modify");
        // A successful change returns to the login form.
        awaitToast("nto_shsdk_modify_pwd_success");
        assertEquals(View.VISIBLE, view("ll_login_form").getVisibility());
    }

    @Test
    public void bindEmail() throws Exception {
        String name = account("mailpw1");
        click("tv_find_pwd");
        click("rl_3");
        type("et_input_account", name);
        type("et_input_pwd", "mailpw1");
        type("et_input_email", "bad-mail");
        click("bt_goto_bind");
        // A value without a valid address shape is rejected before the confirmation step.
        awaitToast("nto_shsdk_band_email_fail_1");
        type("et_input_email", name + "@mail.example");
        click("bt_goto_bind");
        awaitDialog("bind_confirm_btn").findViewById(ResourceUtil.getId(ui, "bind_confirm_btn")).performClick();
        // Confirming the bind clears the email field.
        assertEquals("", text("et_input_email"));
    }

    @Test
    public void findPwd() throws Exception {
        String name = account("findpw1");
        String mail = name + "@mail.example";
        // The email is bound directly, so only the recovery screen is exercised.
        post("user/mail_bind", name, "findpw1", mail);
        click("tv_find_pwd");
        type("et_input_account", name);
        type("et_input_phone", "other@mail.example");
        click("bt_goto_find");
        // An address that differs from the bound one is refused.
        awaitToast("nto_shsdk_find_pwd_email_error");
        type("et_input_phone", mail);
        click("bt_goto_find");
        awaitToast("nto_shsdk_find_pwd_mail");
        // The server must have recorded a message to the bound address.
        assertNotNull(StubServerSupport.lastMessageTo(mail));
    }

    @Test
    public void bindPhone() throws Exception {
        String name = account("phonepw1");
        final String phone = "15" + digits(9);
        click("tv_find_pwd");
        click("rl_4");
        type("et_input_account", name);
        type("et_input_pwd", "phonepw1");
        type("et_input_phone", phone);
        click("bt_getCode");
        StubServerSupport.await(() -> StubServerSupport.lastMessageTo(phone) != null);
        // The typed code is chosen to differ from the one sent: "111111" if the sent code is
        // "000000", otherwise "000000".
        type("et_input_code", "000000".equals(StubServerSupport.lastMessageTo(phone)) ? "111111" : "000000");
        // performClick is called directly, without idling, so the loading dialog is checked before
        // anything posted runs.
        view("bt_goto_bind").performClick();
        DialogHost.assertLoading(ui, "nto_shsdk_band_phone");
        awaitToast("nto_shsdk_band_phone_fail");
        // The correct code is then entered and the bind succeeds.
        type("et_input_code", StubServerSupport.lastMessageTo(phone));
        click("bt_goto_bind");
        awaitToast("nto_shsdk_band_phone_success");
    }

    @Test
    public void registerRefusesWithoutAgreementAndRenamesATakenName() throws Exception {
        String taken = account("takenpw1");
        click("tv_register");
        StubServerSupport.await(() -> text("et_input_account").startsWith("n"));
        ((CompoundButton) view("checkbox")).setChecked(false);
        click("reg_compete_btn");
        awaitToast("nto_shsdk_should_agree_regist_terms");
        ((CompoundButton) view("checkbox")).setChecked(true);
        type("et_input_account", taken);
        click("reg_compete_btn");
        awaitToast("nto_sh_user_existed");
        // The taken name is replaced by a fresh "n" plus seven digits suggestion, and no login
        // happens.
        assertTrue(text("et_input_account").matches("n[0-9]{7}"));
        assertNull(loginCode);
    }

    @Test
    public void thirdFailedLoginOffersPasswordHelp() throws Exception {
        String name = account("rightpw1");
        type("et_input_account", name);
        type("et_input_pwd", "wrongpw1");
        int errorView = ResourceUtil.getId(ui, "find_pwd_confirm_btn");
        // The help dialog with find_pwd_confirm_btn must appear only on the third failure, not
        // after the first or second.
        for (int i = 1; i <= 3; i++) {
            click("bt_login");
            awaitToast("nto_shsdk_account_login_error");
            // Resetting toasts makes the next round wait for a new error toast instead of matching
            // this one.
            ShadowToast.reset();
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(i == 3, d != null && d.isShowing() && d.findViewById(errorView) != null);
        }
        assertNull(loginCode);
    }
}
