/*
 * Registers a fresh phone number end to end through the SDK dialogs, entering the verification
 * code the stub server recorded for that number and then a password. After real-name
 * certification, the host's login callback must report code 0 with the phone number as the name
 * and the password as the message. The local account row must keep a salted hash instead of the
 * password.
 */
package deepsea.register;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qs921.deepsea.DialogHost;
import qs921.deepsea.StubServerSupport;
import qs921.deepsea.sdk.SDKEntry;

@RunWith(RobolectricTestRunner.class)
public class PhoneRegistViewTest {

    @Test
    public void phoneRegistrationWithThePrintedCodeSetsThePasswordAndLogsIn() throws Exception {
        DialogHost.start();
        SDKEntry.getSdkInstance().login(DialogHost.activity);
        DialogHost.click("tv_login_regist");
        String phone = DialogHost.newPhone();
        DialogHost.phoneRegister(phone, "pwd12345");
        DialogHost.certify();
        StubServerSupport.await(() -> !DialogHost.logins.isEmpty());
        assertEquals("0 " + phone + " pwd12345", DialogHost.logins.get(0));
        DialogHost.assertPwdHashed(DialogHost.activity, phone);
    }
}
