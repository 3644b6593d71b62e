package qs921.deepsea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qs921.deepsea.login.LoginResult;
import qs921.deepsea.sdk.SDKEntry;
import qs921.deepsea.sdk.callback.SDKCallback;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.DatabaseHelper;
import qs921.deepsea.util.ResourceUtil;

/** The host game of the dialog tests: an Activity whose SDK is initialised against the stand-in. */
public final class DialogHost {

    /** The host's onLoginCallback calls, each as "code uname msg". */
    public static final List<String> logins = new ArrayList<>();
    public static Activity activity;

    private DialogHost() {
    }

    public static Activity start() throws Exception {
        StubServerSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        logins.clear();
        Constants.serviceTime = "";
        SDKEntry.getSdkInstance().init(activity, new SDKCallback() {
            @Override
            public void onLoginCallback(int code, LoginResult result, String msg) {
                logins.add(code + " " + result.getUname() + " " + msg);
            }
        });
        // the init answer sets the customer-service texts last
        StubServerSupport.await(() -> !Constants.serviceTime.isEmpty());
        return activity;
    }

    /** A progress dialog shows now, with the named text: each request shows one again. */
    public static void assertLoading(Context context, String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        TextView msg = d.findViewById(ResourceUtil.getId(context, "id_tv_loadingmsg"));
        assertEquals(context.getString(ResourceUtil.getStringId(context, name)), msg.getText().toString());
    }

    /** The local account row keeps a salted hash of the password, not the password. */
    public static void assertPwdHashed(Context context, String name) {
        try (Cursor c = new DatabaseHelper(context).getReadableDatabase().rawQuery(
                "select pwd from user where name = ?", new String[]{name})) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(0).matches("[0-9a-f]{32}:[0-9a-f]{32}"));
        }
    }

    /** The newest showing dialog that holds a view of this id, or null. */
    public static Dialog dialogWith(String id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(ResourceUtil.getId(activity, id)) != null) {
                return d;
            }
        }
        return null;
    }

    public static View view(String id) {
        Dialog d = dialogWith(id);
        return d == null ? null : d.findViewById(ResourceUtil.getId(activity, id));
    }

    public static void click(String id) {
        view(id).performClick();
    }

    public static void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    public static String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    public static boolean toastIs(String name) {
        return activity.getString(ResourceUtil.getStringId(activity, name)).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Fills in IdCertificationView, which a new (not yet verified) account gets after logging in. */
    public static void certify() throws InterruptedException {
        StubServerSupport.await(() -> view("bt_cer") != null);
        type("et_name_input", "\u5f20\u4e09");
        type("et_id_input", "11010519491231002X");
        click("bt_cer");
    }

    /** A random phone number nobody has registered. */
    public static String newPhone() {
        return "138" + (10000000 + new java.util.Random().nextInt(90000000));
    }

    /** Quick registration in RegistView (from LoginView's link) with the server's random name; returns name and password. */
    public static String[] quickRegister() throws Exception {
        SDKEntry.getSdkInstance().login(activity);
        click("tv_login_regist");
        StubServerSupport.await(() -> text("et_input_account").length() > 0);
        String[] account = {text("et_input_account"), text("reg_pwd_edit")};
        click("reg_compete_btn");
        certify();
        StubServerSupport.await(() -> !logins.isEmpty());
        return account;
    }

    /** Phone registration from the open registration dialog: the code the stand-in printed, then the password. */
    public static void phoneRegister(String phone, String pwd) throws InterruptedException {
        click("phone_reg_btn");
        type("reg_phone_edit", phone);
        click("get_regist_code");
        StubServerSupport.await(() -> StubServerSupport.lastMessageTo(phone) != null);
        type("reg_code_edit", StubServerSupport.lastMessageTo(phone));
        type("reg_pwd_edit", pwd);
        click("enter_btn");
    }
}
