/*
 * Calls the registration and login presenters directly against the stub server, with no dialogs.
 * Recorder implements both callback interfaces and appends every code and response pair. The test
 * reads those pairs by position, so each step waits until the recorded count reaches the step's
 * number. A first registration gives code 0 and a JSON uid, and a second registration of the same
 * name gives -4 with the body USER_EXISTS. Logging in with the first password returns code 0 with
 * the same uid, the name and a non-empty tokenid. Logging in with the second password returns -1.
 */
package deepsea.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qs921.deepsea.StubServerSupport;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class RegisterLoginStandInTest {

    /** The view both presenters report to; it keeps every code and response in order. */
    static class Recorder implements RegisterCallback, PhoneRegisterCallback {
        /**
         * Each entry is {Integer code, String response}, in the order the callbacks arrived.
         */
        final List<Object[]> received = new ArrayList<Object[]>();

        private void record(int code, String response) {
            received.add(new Object[]{code, response});
        }

        public void receiveUserRegist(int code, String response) { record(code, response); }
        public void receiveUserGetRandomRegistAccount(int code, String response) { record(code, response); }
        public void receiveUserGetRegistCode(int code, String response) { record(code, response); }
        public void receiveUserPhoneRegist(int code, String response) { record(code, response); }
        public void receiveUserPhoneSetPwd(int code, String response) { record(code, response); }
        public void receiveUserLogin(int code, String response) { record(code, response); }
        /**
         * Toast and progress calls are ignored; only the application context is supplied, for the
         * presenters' requests.
         */
        public void showToast(String msg) { }
        public void showToastRes(String msg) { }
        public Context getViewContext() { return RuntimeEnvironment.getApplication(); }
        public void showProgressDialog() { }
        public void showProgressDialog(String msg) { }
        public void dismissProgressDialog() { }

        /**
         * Waits until exactly count answers are recorded and returns the last one; next(2) after
         * the duplicate registration returns received[1].
         */
        Object[] next(int count) throws InterruptedException {
            StubServerSupport.await(() -> received.size() == count);
            return received.get(count - 1);
        }
    }

    @Test
    public void registerThenLoginWithTheRightAndAWrongPassword() throws Exception {
        StubServerSupport.start();
        // The game id is set before any request is made.
        Constants.gameId = "1001";
        Context context = RuntimeEnvironment.getApplication();
        Recorder view = new Recorder();
        RegisterPresenter register = new RegisterPresenter();
        register.attachView(view);
        RegistPresenter login = new RegistPresenter();
        login.attachView(view);
        // A random suffix gives a name not yet registered, so the first registration succeeds.
        String name = "t" + Utils.getRandomInt(9);

        register.userRegist(context, name, "pass123");
        Object[] answer = view.next(1);
        assertEquals(0, answer[0]);
        // The uid from registration is kept to check that login returns the same account.
        String uid = new JSONObject((String) answer[1]).getString("uid");
        register.userRegist(context, name, "pass456");
        // Calling next(2) twice reads the same second entry, once for the code and once for the
        // body.
        assertEquals(-4, view.next(2)[0]);
        assertEquals("USER_EXISTS", view.next(2)[1]);

        login.userLogin(context, name, "pass123");
        answer = view.next(3);
        assertEquals(0, answer[0]);
        JSONObject json = new JSONObject((String) answer[1]);
        assertEquals(uid, json.getString("uid"));
        assertEquals(name, json.getString("uname"));
        assertFalse(json.getString("tokenid").isEmpty());

        login.userLogin(context, name, "pass456");
        assertEquals(-1, view.next(4)[0]);
    }
}
