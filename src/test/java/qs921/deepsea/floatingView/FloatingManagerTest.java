/*
 * Drives the floating button that FloatingManager adds to the activity's window manager, and reads
 * the added views back from Robolectric's ShadowWindowManagerImpl. The tests feed raw touch events
 * to drag the button and let the main looper run five seconds of timed work. They then check
 * docking, the position saved in the activity's preferences, auto-hide and the menu that a click
 * opens. Each test ends with removeAllWindow so that no window is left over for the next test.
 */
package qs921.deepsea.floatingView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import qs921.deepsea.floatingView.config.FloatConfig;
import qs921.deepsea.usercenter.activity.UserCenterActivity;
import qs921.deepsea.usercenter.activity.UserCenterActivityTest;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;

@RunWith(RobolectricTestRunner.class)
public class FloatingManagerTest {

    /**
     * Views come back in the order they were added, so the newest window is the last element.
     */
    private static List<View> windows(Activity a) {
        return ((ShadowWindowManagerImpl) shadowOf(a.getWindowManager())).getViews();
    }

    /**
     * init posts its window work to the main looper, and idling runs it; the newest view after
     * that is taken to be the button.
     */
    private static View showButton(Activity a) {
        FloatingManager.getSdkInstance(a).init();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = windows(a);
        return views.get(views.size() - 1);
    }

    /**
     * MotionEvent.obtain records the given point as both raw and local coordinates; setLocation
     * then moves only the local point to (20, 20), so the button sees the screen position in
     * getRawX/getRawY and a touch inside its own bounds.
     */
    private static void touch(View v, int action, float rawX, float rawY) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        e.setLocation(20, 20);
        v.dispatchTouchEvent(e);
    }

    @Test
    public void buttonDocksToTheNearerEdgeAfterADragAndKeepsItsPlace() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        View button = showButton(a);
        // Dragging from raw (300, 250) to (100, 300) moves the button 200 left and 50 down; it
        // ends nearer the left edge, hence the expected saved x of 0 and a saved y above 250.
        touch(button, MotionEvent.ACTION_DOWN, 300, 250);
        touch(button, MotionEvent.ACTION_MOVE, 100, 300);
        touch(button, MotionEvent.ACTION_UP, 100, 300);
        // Five seconds of looper time lets the docking and the delayed switch to the half drawable
        // run before they are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ResourceUtil.getDrawableId(a, "nto_sh_user_float_half_right_view"),
                shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId());
        SharedPreferences prefs = a.getPreferences(Context.MODE_PRIVATE);
        assertEquals(0f, prefs.getFloat("x", -1), 0);
        float y = prefs.getFloat("y", -1);
        assertTrue(y > 250);

        // Removing and showing the button again checks that the new button's layout params start
        // from the saved place, with y truncated to int.
        FloatingManager.getSdkInstance(a).removeAllWindow();
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) showButton(a).getLayoutParams();
        assertEquals(0, p.x);
        assertEquals((int) y, p.y);
        FloatingManager.getSdkInstance(a).removeAllWindow();
    }

    @Test
    public void aButtonRemovedBeforeItsAutoHideLeavesTheNextOneAlone() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // This button is removed while its auto-hide is still pending; idling five seconds
        // afterwards lets that pending work run, and the newest window must still be the second
        // button.
        showButton(a);
        FloatingManager.getSdkInstance(a).removeAllWindow();
        View next = showButton(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(next, windows(a).get(windows(a).size() - 1));
        FloatingManager.getSdkInstance(a).removeAllWindow();
    }

    @Test
    public void menuListsTheInitItemsAndEachOpensTheUserCentreOnItsPageWithTheToken() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Logging in sets Constants.tokenId, which the user centre appends to each page URL.
        UserCenterActivityTest.login(a);
        View button = showButton(a);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is the first child of the newest window, and its height must match the button's
        // within one pixel.
        ViewGroup menu = (ViewGroup) ((ViewGroup) windows(a).get(windows(a).size() - 1)).getChildAt(0);
        assertEquals(button.getHeight(), menu.getHeight(), 1);
        List<String> items = FloatConfig.getURLLIST();
        assertEquals(items.size(), menu.getChildCount());
        // The array is indexed by the item's id, so an item with id 1 must open the user centre
        // with status "gift".
        String[] pages = {"usercenter", "gift", "game", "service", "bbs"};
        for (int i = 0; i < items.size(); i++) {
            Map item = FloatConfig.getJsonData(items.get(i));
            menu.getChildAt(i).performClick();
            Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(pages[Integer.parseInt(item.get("id").toString())], intent.getStringExtra("status"));
            assertEquals(item.get("url"), intent.getStringExtra("url"));
            // Building the started activity from the same intent shows that its WebView loads the
            // item's URL followed by "&tokenid=" and the token.
            Activity centre = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
            WebView web = centre.findViewById(ResourceUtil.getId(centre, "wb_user_info"));
            assertEquals(item.get("url") + "&tokenid=" + Constants.tokenId, shadowOf(web).getLastLoadedUrl());
        }
        FloatingManager.getSdkInstance(a).removeAllWindow();
    }
}
