/*
 * Drives the SDK's registration dialog on a plain host Activity set up by DialogHost. The tests
 * cover quick registration with the server-suggested name, rejection of a taken name or an
 * unticked agreement on both the name and phone forms, and the pages opened by the agreement
 * links. DialogHost.view searches from the newest showing dialog, so each lookup reaches whichever
 * registration form is currently on top.
 */
package deepsea.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qs921.deepsea.DialogHost.click;
import static qs921.deepsea.DialogHost.logins;
import static qs921.deepsea.DialogHost.text;
import static qs921.deepsea.DialogHost.toastIs;
import static qs921.deepsea.DialogHost.type;
import static qs921.deepsea.DialogHost.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qs921.deepsea.DialogHost;
import qs921.deepsea.StubServerSupport;
import qs921.deepsea.sdk.SDKEntry;
import qs921.deepsea.util.ResourceUtil;

@RunWith(RobolectricTestRunner.class)
public class RegistViewTest {

    /**
     * Quick registration must log in with the generated name and leave exactly one PNG screenshot
     * in the app's external Pictures directory.
     */
    @Test
    public void quickRegistrationWithTheServersNameLogsInAndSavesAScreenshot() throws Exception {
        Activity activity = DialogHost.start();
        String[] account = DialogHost.quickRegister();

        // Server-suggested names are "n" followed by seven digits.
        assertTrue(account[0].matches("n[0-9]{7}"));
        // The first login callback carries code 0, the generated name, and the password shown in
        // the form as its message.
        assertEquals("0 " + account[0] + " " + account[1], logins.get(0));
        assertTrue(toastIs("nto_shsdk_regist_suc_screen"));
        String[] saved = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].endsWith(".png"));
    }

    @Test
    public void takenNameAndUncheckedAgreementAreRefused() throws Exception {
        DialogHost.start();
        String taken = DialogHost.quickRegister()[0];
        // Login is called again because the earlier registration closed the dialogs, and the
        // registration form is reached from the login view.
        SDKEntry.getSdkInstance().login(DialogHost.activity);
        click("tv_login_regist");
        StubServerSupport.await(() -> text("et_input_account").length() > 0);
        type("et_input_account", taken);
        click("reg_compete_btn");
        StubServerSupport.await(() -> toastIs("nto_sh_user_existed"));
        // On a taken name the dialog replaces the field with a different suggestion.
        assertNotEquals(taken, text("et_input_account"));

        ((CheckBox) view("checkbox")).setChecked(false);
        click("reg_compete_btn");
        assertTrue(toastIs("nto_shsdk_should_agree_regist_terms"));

        // Switching to phone registration shows another form with its own checkbox; view finds
        // that one because it searches the newest dialog first.
        click("phone_reg_btn");
        ((CheckBox) view("checkbox")).setChecked(false);
        click("enter_btn");
        assertTrue(toastIs("nto_shsdk_should_agree_regist_terms"));
    }

    /**
     * Each agreement link starts RegisterTermsWebView, and the URL that page loads is checked.
     */
    @Test
    public void agreementLinksShowThePagesOfParamCnf() throws Exception {
        Activity activity = DialogHost.start();
        SDKEntry.getSdkInstance().login(activity);
        click("tv_login_regist");
        click("tv_user_agreement");
        assertEquals("https://sdk.example/terms/user_agreement.html", loadedUrl(activity));
        click("tv_privacy_policy");
        assertEquals("https://sdk.example/terms/privacy_policy.html", loadedUrl(activity));
    }

    /**
     * Takes the next activity the host started, builds RegisterTermsWebView from that intent, and
     * returns the last URL its WebView loaded.
     */
    private static String loadedUrl(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(RegisterTermsWebView.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(ResourceUtil.getId(page, "wb_user_info"))).getLastLoadedUrl();
    }
}
