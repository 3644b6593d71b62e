/*
 * Checks that a result sent back by the user centre makes the game open the dialog that the result
 * names. The test logs in a fresh account through the game's screen and the SDK dialogs, and
 * dismisses the bind-phone reminder. It then opens the floating menu and captures the intent that
 * starts the user centre for a result. centreAnswers replays that intent into a new
 * UserCenterActivity each time. It calls a method on that activity's JavaScript bridge, delivers
 * the activity's result code and intent back to the game, and counts the dialogs this opens. The
 * login view and the customer-service view each open one dialog. A class name that is not a dialog
 * view opens none.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import qs921.deepsea.DialogHost;
import qs921.deepsea.StubServerSupport;
import qs921.deepsea.certification.BandTipDialog;
import qs921.deepsea.usercenter.activity.H5JsBridge;
import qs921.deepsea.usercenter.activity.UserCenterActivity;
import qs921.deepsea.usercenter.dialog.KFServiceView;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private GameActivity game;
    private Intent centreRequest;

    /**
     * The user centre opened from the game's floating menu; the bridge call closes it and Android
     * hands its result to the game. Returns how many dialogs that result opened.
     */
    private int centreAnswers(Consumer<H5JsBridge> call) {
        // A fresh UserCenterActivity is built from the same captured request on every call, so the
        // three bridge calls do not share state.
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, centreRequest).setup().get();
        WebView web = centre.findViewById(ResourceUtil.getId(centre, "wb_user_info"));
        // The bridge is the object the WebView exposes to JavaScript under
        // "shFloatViewJSFunction"; the test calls it from Java as the page script would.
        call.accept((H5JsBridge) shadowOf(web).getJavascriptInterface("shFloatViewJSFunction"));
        ShadowActivity shadow = shadowOf(centre);
        // The count is taken after the bridge call and before the result reaches the game, so only
        // dialogs the game opens for that result are counted.
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(game).receiveResult(centreRequest, shadow.getResultCode(), shadow.getResultIntent());
        // Idling the main looper runs whatever the game posted while handling the result before
        // the dialogs are counted again.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().size() - shown;
    }

    private View lastWindow() {
        // The most recently added window is the last entry of the window manager's view list.
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews();
        return windows.get(windows.size() - 1);
    }

    @Test
    public void userCentreResultOpensTheDialogItNamesOverTheGame() throws Exception {
        StubServerSupport.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Constants.serviceTime is static, so it is cleared to make the await below wait for this
        // run's init answer rather than a value left by an earlier test.
        Constants.serviceTime = "";
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // DialogHost resolves ids and searches dialogs through DialogHost.activity, so it must
        // point at the game for click and view to work.
        DialogHost.activity = game;
        StubServerSupport.await(() -> !Constants.serviceTime.isEmpty());
        ViewGroup screen = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // The second child of the game's root layout starts the SDK login.
        screen.getChildAt(1).performClick();
        DialogHost.click("tv_login_regist");
        StubServerSupport.await(() -> DialogHost.text("et_input_account").length() > 0);
        DialogHost.click("reg_compete_btn");
        DialogHost.certify();
        // after the login, the bind-phone reminder of the new account
        StubServerSupport.await(() -> ShadowDialog.getLatestDialog() instanceof BandTipDialog);
        DialogHost.click("tv_next_tip");
        lastWindow().performClick();
        // Idle so the menu that the floating view's click posts is laid out before the newest
        // window is read again.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) ((ViewGroup) lastWindow()).getChildAt(0)).getChildAt(0).performClick();
        centreRequest = shadowOf(game).getNextStartedActivityForResult().intent;

        // The login view must be absent beforehand, so that the later assertNotNull shows the
        // result opened it.
        assertNull(DialogHost.view("login_enter_btn"));
        assertEquals(1, centreAnswers(H5JsBridge::switchSHLoginView));
        assertNotNull(DialogHost.view("login_enter_btn"));
        assertNull(DialogHost.view("tv_kf_QQ"));
        assertEquals(1, centreAnswers(bridge -> bridge.switchSHAnyView(KFServiceView.class.getName())));
        assertNotNull(DialogHost.view("tv_kf_QQ"));
        // A class name that is not a dialog view must open nothing.
        assertEquals(0, centreAnswers(bridge -> bridge.switchSHAnyView("java.lang.String")));
    }
}
