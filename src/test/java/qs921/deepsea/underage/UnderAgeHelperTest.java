/*
 * Tests the real-name and under-age flow that follows a new registration. It covers certifying by
 * ID number or by SMS code, the alarms set for a minor, the effects of the broadcasts those alarms
 * send, and the reminder dialog with its three choices. setUp starts the local test server, grants
 * READ_PHONE_STATE and runs SDKEntry.init with a callback that records each login code, with 0
 * marking a login that went through. registerNewAccount walks RegistView to the certification
 * dialog. The tests then read results from toasts, the AlarmManager shadow, the shown dialogs and
 * the on-device user table.
 */
package qs921.deepsea.underage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import deepsea.register.RegistView;
import qs921.deepsea.StubServerSupport;
import qs921.deepsea.certification.BandTipDialog;
import qs921.deepsea.certification.PhoneCertificationView;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.login.LoginResult;
import qs921.deepsea.sdk.SDKEntry;
import qs921.deepsea.sdk.callback.SDKCallback;
import qs921.deepsea.usercenter.activity.UserCenterBandPhoneActivity;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.DatabaseHelper;
import qs921.deepsea.util.ResourceUtil;

@RunWith(RobolectricTestRunner.class)
public class UnderAgeHelperTest {

    /**
     * After certifying with this number the test expects no alarms and a realName of "1".
     */
    private static final String ADULT_ID = "110105199003070017";
    /**
     * After certifying with this number the test expects Constants.bornTime to be 20150101 and the
     * minor's alarms to be set.
     */
    private static final String MINOR_ID = "110105201501010017";

    private Activity activity;
    /**
     * JUnit builds a new test instance for each test, so this list starts empty every time.
     */
    private final List<Integer> logins = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServerSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granting the permission up front keeps init from opening the permission request, so it
        // goes straight to the server.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SDKEntry.getSdkInstance().init(activity, new SDKCallback() {
            @Override
            public void onLoginCallback(int code, LoginResult result, String msg) {
                logins.add(code);
            }
        });
    }

    private int id(String name) {
        return ResourceUtil.getId(activity, name);
    }

    /** Registers a new account through RegistView and returns the real-name dialog it brings up. */
    private Dialog registerNewAccount() throws InterruptedException {
        DialogManager.getInstance().startDialogView(activity, RegistView.class);
        Dialog regist = ShadowDialog.getLatestDialog();
        EditText account = regist.findViewById(id("et_input_account"));
        // The account field is filled from the server's answer; waiting for it means registration
        // goes ahead with the name the server offered.
        StubServerSupport.await(() -> account.length() > 0);
        ((CheckBox) regist.findViewById(id("checkbox"))).setChecked(true);
        regist.findViewById(id("reg_compete_btn")).performClick();
        // Registration counts as done once the newest dialog has an ID-number field.
        StubServerSupport.await(() -> ShadowDialog.getLatestDialog().findViewById(id("et_id_input")) != null);
        return ShadowDialog.getLatestDialog();
    }

    private void certify(Dialog dialog, String idNumber) {
        ((EditText) dialog.findViewById(id("et_name_input"))).setText("张三");
        ((EditText) dialog.findViewById(id("et_id_input"))).setText(idNumber);
        dialog.findViewById(id("bt_cer")).performClick();
    }

    @Test
    public void newAccountIsAskedForRealNameAndLoginGoesOn() throws Exception {
        Dialog dialog = registerNewAccount();
        // For a newly registered account the skip button is hidden, so certification cannot be
        // bypassed.
        assertEquals(View.GONE, dialog.findViewById(id("bt_uncer")).getVisibility());
        certify(dialog, ADULT_ID);
        // Certification lets the pending login finish, and the callback reports it with code 0.
        StubServerSupport.await(() -> logins.contains(0));
        assertFalse(dialog.isShowing());
        assertEquals("1", Constants.realName);
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void wrongIdShowsTheServerMessage() throws Exception {
        Dialog dialog = registerNewAccount();
        // This number differs from ADULT_ID only in its last character; the server's rejection
        // message appears as a toast, the dialog stays open and no login is reported.
        certify(dialog, "110105199003070018");
        StubServerSupport.await(() -> "身份证号码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertTrue(logins.isEmpty());
    }

    /** A verified minor gets the three alarms; an adult who logs in next on the device keeps none of them. */
    @Test
    public void verifiedMinorGetsTheThreeAlarmsAndTheNextAdultNone() throws Exception {
        certify(registerNewAccount(), MINOR_ID);
        StubServerSupport.await(() -> logins.contains(0));
        assertEquals(20150101, Constants.bornTime);
        List<String> actions = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        // containsAll checks only that these three actions are among the scheduled alarms.
        assertTrue(actions.containsAll(List.of("underAgeAlive", "underAgeDialog", "underAgeSleepTime")));

        // Waiting for the reminder dialog makes sure the minor's flow has finished before a second
        // account registers.
        StubServerSupport.await(() -> ShadowDialog.getLatestDialog() instanceof BandTipDialog);
        certify(registerNewAccount(), ADULT_ID);
        StubServerSupport.await(() -> logins.size() == 2);
        // The adult's login must leave none of the three alarms scheduled by the minor's login.
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
    }

    @Test
    public void phoneRouteVerifiesWithThePrintedCode() throws Exception {
        registerNewAccount();
        DialogManager.getInstance().startDialogView(activity, PhoneCertificationView.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 10000000 plus a random value below 89999999 always has eight digits, so the number has
        // eleven; for example a random 0.5 gives 10000000 + 44999999 = 54999999 and the number
        // "13954999999".
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        ((EditText) dialog.findViewById(id("et_phone_input"))).setText(phone);
        dialog.findViewById(id("tv_get_code")).performClick();
        // lastMessageTo reads the code from the SMS line the server prints for this number, so the
        // test waits until that line exists.
        StubServerSupport.await(() -> StubServerSupport.lastMessageTo(phone) != null);
        ((EditText) dialog.findViewById(id("et_code_input"))).setText(StubServerSupport.lastMessageTo(phone));
        dialog.findViewById(id("bt_cer")).performClick();
        StubServerSupport.await(() -> !dialog.isShowing());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachAlarmActionReachesItsEffect() throws Exception {
        Constants.tokenId = "alive" + System.nanoTime();
        // The helper is built before the broadcasts are sent; the instance itself is not kept.
        new UnderAgeHelper(activity);
        StringBuffer printed = new StringBuffer();
        PrintStream out = System.out;
        // Wrapping System.out again lets this test see only what is printed from here on; the
        // finally block puts the previous stream back.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                printed.append((char) b);
            }
        }, true));
        try {
            activity.getApplicationContext().sendBroadcast(new Intent("underAgeAlive"));
            // The alive action is checked by the request it causes, which shows up as "POST
            // /userExt/info" on standard output.
            StubServerSupport.await(() -> printed.indexOf("POST /userExt/info") >= 0);
        } finally {
            System.setOut(out);
        }
        // Each of the other two actions must show an AlertDialog whose message equals the named
        // string resource.
        for (String[] action : new String[][]{{"underAgeDialog", "nto_sh_underage_time_tip"}, {"underAgeSleepTime", "nto_sh_underage_sleep_tip"}}) {
            activity.getApplicationContext().sendBroadcast(new Intent(action[0]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(ResourceUtil.getStringId(activity, action[1])),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    /** A login right after a choice shows no reminder; one after a day does, unless "don't remind". */
    @Test
    public void reminderButtonsEachDoTheirPart() throws Exception {
        certify(registerNewAccount(), ADULT_ID);
        // The reminder shown after certification is answered with "tv_next_tip"; once restime is
        // set to 1, the second login shows it again and it is answered with "tv_band_tip"; the
        // third time "tv_untip" is chosen and no reminder follows, so three reminder dialogs are
        // shown in all.
        for (String choice : new String[]{"tv_next_tip", "tv_band_tip", "tv_untip"}) {
            StubServerSupport.await(() -> ShadowDialog.getLatestDialog() instanceof BandTipDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog tip = ShadowDialog.getLatestDialog();
            tip.findViewById(id(choice)).performClick();
            assertFalse(tip.isShowing());
            if (!choice.equals("tv_untip")) {
                // restime holds seconds since the epoch, so a value within five seconds of now
                // shows that the choice just stored the current time.
                assertTrue(System.currentTimeMillis() / 1000 - Long.parseLong(column("restime")) < 5);
            }
            login();
            // A restime of 1, one second after the epoch, is far older than a day, so the next
            // login counts as one made after a day.
            new DatabaseHelper(activity).getWritableDatabase().execSQL("update user set restime = '1' where name = ?", new Object[]{Constants.userName});
            login();
        }
        // After "tv_untip", logincount must be "-1".
        assertEquals("-1", column("logincount"));
        // The "tv_band_tip" choice must have started the phone-binding activity.
        assertEquals(UserCenterBandPhoneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        int tips = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            tips += dialog instanceof BandTipDialog ? 1 : 0;
        }
        assertEquals(3, tips);
    }

    private void login() {
        // The login-limit result is ignored here; the test checks only the reminder's effects.
        new UnderAgeHelper(activity).requestShowUnderAgeView(Constants.uid, new UnderAgeCallback() {
            @Override
            public void isLoginLimit(boolean isLoginLimit) {
            }
        }, true);
    }

    private String column(String name) {
        // Reads the named column of the current user's row; the row must exist, because getString
        // on a cursor with no row throws.
        Cursor cursor = new DatabaseHelper(activity).getReadableDatabase()
                .rawQuery("select " + name + " from user where name = ?", new String[]{Constants.userName});
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }
}
