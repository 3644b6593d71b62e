/*
 * Drives the user-centre activities end to end against the stub server: password change, email and
 * phone binding and unbinding, input errors, and the web page's JavaScript bridge. The static
 * helpers are package-visible so other tests can reuse them. The usual sequence is: login()
 * registers a fresh account and fills Constants, centre() opens the user centre and waits for its
 * data, clickOpens() follows a button to the next screen, and backToCentre() follows the return
 * intent. Each step polls with StubServerSupport.await, because the server replies arrive on other
 * threads.
 */
package qs921.deepsea.usercenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Proxy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import deepsea.register.RegisterCallback;
import deepsea.register.RegisterPresenter;
import qs921.deepsea.DialogHost;
import qs921.deepsea.StubServerSupport;
import qs921.deepsea.floatingView.config.FloatConfig;
import qs921.deepsea.sdk.SDKEntry;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.DatabaseHelper;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    /** SDKEntry.init, then a new player registered through RegisterPresenter and set in Constants as LoginView does. */
    public static String login(Activity activity) throws Exception {
        // The stub server has to run first; the SDK init and registration below send their
        // requests to it.
        StubServerSupport.start();
        // The phone-state permission is granted before init reads device data.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SDKEntry.getSdkInstance().init(activity, null);
        // The floating-view URL list is filled only when init's server reply has been handled, so
        // an empty list means init is still running.
        StubServerSupport.await(() -> !FloatConfig.getURLLIST().isEmpty());
        final String[] answer = new String[1];
        // The proxy stands in for the register view. It keeps argument 1 of receiveUserRegist,
        // which is the JSON reply, and returns null for every other method.
        RegisterCallback view = (RegisterCallback) Proxy.newProxyInstance(RegisterCallback.class.getClassLoader(),
                new Class<?>[]{RegisterCallback.class}, (p, m, args) -> m.getName().equals("receiveUserRegist") ? answer[0] = (String) args[1] : null);
        RegisterPresenter presenter = new RegisterPresenter();
        presenter.attachView(view);
        // A random password and user name keep accounts from different tests apart on the shared
        // server.
        String pwd = "pw" + Utils.getRandomInt(6);
        presenter.userRegist(activity, "u" + Utils.getRandomInt(9), pwd);
        StubServerSupport.await(() -> answer[0] != null);
        JSONObject o = new JSONObject(answer[0]);
        // These are the Constants that the user-centre screens read, filled as the login view
        // does.
        Constants.userName = o.getString("uname");
        Constants.uid = o.getString("uid");
        Constants.tokenId = o.getString("tokenid");
        // The plain password is returned because the bind and modify screens ask for it again.
        return pwd;
    }

    static String login() throws Exception {
        return login(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Opens the user centre and waits until its user info has arrived. */
    static UserCenterActivity centre(Intent intent) throws Exception {
        UserCenterActivity c = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        // Waits until the latest dialog, the loading dialog shown while user info is fetched, has
        // been dismissed.
        StubServerSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return c;
    }

    static UserCenterActivity centre() throws Exception {
        // The status extra "usercenter" selects the account page; the bridge test passes "gift"
        // instead.
        return centre(new Intent().putExtra("status", "usercenter"));
    }

    static View view(Activity a, String id) {
        return a.findViewById(ResourceUtil.getId(a, id));
    }

    static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    /** Clicks the view and opens the activity that it starts. */
    static Activity clickOpens(Activity a, String id, Class<? extends Activity> expected) {
        view(a, id).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Checks the target class before building it, so a click that started the wrong screen
        // fails here instead of later.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The started intent is built into a real activity, so the new screen gets the same extras
        // the app passed.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Waits until the activity goes back to the user centre and opens it again. */
    static UserCenterActivity backToCentre(Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        // The return to the centre comes after a server reply, so the next started activity is
        // polled and kept in next[0].
        StubServerSupport.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals("usercenter", next[0].getStringExtra("status"));
        // CLEAR_TOP must be set, so the return reuses the centre already in the stack instead of
        // stacking another.
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return centre(next[0]);
    }

    static void assertIcon(Activity a, String id, String drawable) {
        // The icon is identified by the drawable resource its background was created from; after
        // binding it switches between the bind and unbind drawables.
        assertEquals(ResourceUtil.getDrawableId(a, drawable), shadowOf(view(a, id).getBackground()).getCreatedFromResId());
    }

    static void awaitToast(Activity a, String name) throws Exception {
        // The expected toast is resolved from its resource name, so the test follows the app's
        // localized text.
        String text = a.getString(ResourceUtil.getStringId(a, name));
        StubServerSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void modifyPasswordSucceedsAndReturnsToTheUserCentre() throws Exception {
        String pwd = login();
        // A local row for the user with the plain password is stored, as a saved login would be,
        // so the change can be checked against it afterwards.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "insert into user(name,pwd) values(?,?)", new Object[]{Constants.userName, pwd});
        Activity m = clickOpens(centre(), "iv_modify_pwd", UserCenterModifyPwdActivity.class);
        type(m, "et_pwd_input", pwd);
        type(m, "et_new_pwd_input", "new" + pwd);
        type(m, "et_confirm_new_pwd_input", "new" + pwd);
        view(m, "iv_usercenter_commit").performClick();
        backToCentre(m);
        awaitToast(m, "nto_shsdk_modify_pwd_success");
        // DialogHost.assertPwdHashed checks the local record for this user after the change.
        DialogHost.assertPwdHashed(m, Constants.userName);
    }

    @Test
    public void emailBindsAndUnbindsFollowingTheUserInfo() throws Exception {
        String pwd = login();
        UserCenterActivity c = centre();
        // Before binding, the email button shows the bind icon.
        assertIcon(c, "iv_band_email", "nto_sh_user_band_email");
        Activity bind = clickOpens(c, "iv_band_email", UserCenterBandEmailActivity.class);
        String mail = "m" + Utils.getRandomInt(8) + "@example.com";
        type(bind, "et_email_pwd_input", pwd);
        type(bind, "et_email_input", mail);
        view(bind, "iv_email_band_commit").performClick();
        // A successful bind shows BindTipDialog; the return to the centre happens only after its
        // confirm button is pressed.
        StubServerSupport.await(() -> ShadowDialog.getLatestDialog() instanceof BindTipDialog);
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(bind, "bind_confirm_btn")).performClick();

        c = backToCentre(bind);
        assertIcon(c, "iv_band_email", "nto_sh_unband_email");
        Activity unbind = clickOpens(c, "iv_band_email", UserCenterUnbandEmailActivity.class);
        // The unbind screen shows the bound address in a view whose id says phone; the name is
        // kept as it is.
        assertEquals(mail, ((TextView) view(unbind, "tv_unband_phone_number")).getText().toString());
        view(unbind, "usercenter_unband_email_commit").performClick();
        // Unbinding restores the bind icon, showing the centre refreshed its user info.
        assertIcon(backToCentre(unbind), "iv_band_email", "nto_sh_user_band_email");
    }

    @Test
    public void phoneBindsAndUnbindsWithTheSmsCode() throws Exception {
        String pwd = login();
        UserCenterActivity c = centre();
        assertIcon(c, "iv_band_phone", "nto_sh_user_band_phone");
        Activity bind = clickOpens(c, "iv_band_phone", UserCenterBandPhoneActivity.class);
        // A random number starting with 13 gives an 11-digit mobile number that is fresh for each
        // run.
        String phone = "13" + Utils.getRandomInt(9);
        type(bind, "et_pwd_input", pwd);
        type(bind, "et_phone_input", phone);
        view(bind, "tv_get_code").performClick();
        // The stub server records the message sent to each number; the code typed in is the last
        // one it sent.
        StubServerSupport.await(() -> StubServerSupport.lastMessageTo(phone) != null);
        type(bind, "et_code_input", StubServerSupport.lastMessageTo(phone));
        view(bind, "iv_phone_band_commit").performClick();
        // Committing shows a loading dialog with the bind-phone text until the server answers.
        DialogHost.assertLoading(bind, "nto_shsdk_band_phone");

        c = backToCentre(bind);
        assertIcon(c, "iv_band_phone", "nto_sh_unband_phone");
        Activity unbind = clickOpens(c, "iv_band_phone", UserCenterUnbandPhoneActivity.class);
        View getCode = view(unbind, "tv_unband_get_code");
        getCode.performClick();
        // The get-code button is disabled once the request has gone out, which marks the point
        // where the new code is ready.
        StubServerSupport.await(() -> !getCode.isEnabled());
        type(unbind, "et_unband_code_input", StubServerSupport.lastMessageTo(phone));
        view(unbind, "usercenter_unband_commit").performClick();
        assertIcon(backToCentre(unbind), "iv_band_phone", "nto_sh_user_band_phone");
    }

    @Test
    public void badInputsShowTheirToasts() throws Exception {
        String pwd = login();
        // The screens are built directly, without the centre, because each check here fails before
        // a successful reply would navigate anywhere.
        Activity m = Robolectric.buildActivity(UserCenterModifyPwdActivity.class).setup().get();
        type(m, "et_pwd_input", "wrong" + pwd);
        type(m, "et_new_pwd_input", "new" + pwd);
        type(m, "et_confirm_new_pwd_input", "new" + pwd);
        view(m, "iv_usercenter_commit").performClick();
        awaitToast(m, "nto_shsdk_input_wrong_pwd");

        Activity email = Robolectric.buildActivity(UserCenterBandEmailActivity.class).setup().get();
        type(email, "et_email_pwd_input", pwd);
        // "no-mail" has no @, so the email screen answers with its first failure toast.
        type(email, "et_email_input", "no-mail");
        view(email, "iv_email_band_commit").performClick();
        awaitToast(email, "nto_shsdk_band_email_fail_1");

        ActivityController<UserCenterBandPhoneActivity> screen = Robolectric.buildActivity(UserCenterBandPhoneActivity.class).setup();
        Activity phone = screen.get();
        type(phone, "et_pwd_input", "wrong" + pwd);
        type(phone, "et_phone_input", "13" + Utils.getRandomInt(9));
        view(phone, "tv_get_code").performClick();
        awaitToast(phone, "nto_shsdk_band_pwd_error");
        // Destroying the screen must unregister its SMS observer; the empty observer list below
        // proves that.
        screen.destroy();
        assertTrue(shadowOf(phone.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());

        Activity unbind = Robolectric.buildActivity(UserCenterUnbandPhoneActivity.class).setup().get();
        // The account has no bound phone, so asking for an unbind code gives the not-bound toast.
        view(unbind, "tv_unband_get_code").performClick();
        awaitToast(unbind, "nto_sh_your_account_unbind_phone");
    }

    @Test
    public void jsBridgeCopiesAndCloses() throws Exception {
        login();
        UserCenterActivity c = centre(new Intent().putExtra("status", "gift"));
        // The bridge is the object registered on the web view under the name
        // shFloatViewJSFunction, which the page script calls.
        H5JsBridge bridge = (H5JsBridge) shadowOf((WebView) view(c, "wb_user_info"))
                .getJavascriptInterface("shFloatViewJSFunction");
        assertFalse(((WebView) view(c, "wb_user_info")).getSettings().getAllowFileAccess());
        bridge.copyTextToClipboard("GIFT-2024");
        ClipboardManager clip = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // links stay in the page only on its own site; another site opens outside, away from the bridge
        WebView web = (WebView) view(c, "wb_user_info");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning false keeps the link inside the web view for the SDK's own host. Returning
        // true hands other hosts to an outside view intent, checked on the next line.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://sdk.example/float/next.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/page.html"));
        assertEquals("https://other.example/page.html", shadowOf(c).getNextStartedActivity().getDataString());
        bridge.closeFloatH5Activity();
        // closeFloatH5Activity ends the hosting activity.
        assertTrue(c.isFinishing());
    }
}
