/*
 * Turns three alarm broadcast actions, underAgeDialog, underAgeAlive and underAgeSleepTime, into
 * calls on one shared callback. Every action is logged, any other action is otherwise ignored, and
 * nothing happens while no callback is registered.
 */
package qs921.deepsea.timeBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static, so a callback set through one receiver instance is seen by the instance the system
     * creates for each broadcast.
     */
    private static UnderAgeCallback underAgeCallback;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("SHLog", "action = " + action);
        if ("underAgeDialog".equals(action)) {
            if (underAgeCallback != null) {
                underAgeCallback.showUnderAgeDialog();
            }
        } else if ("underAgeAlive".equals(action)) {
            if (underAgeCallback != null) {
                underAgeCallback.sendAlive();
            }
        }else if ("underAgeSleepTime".equals(action)) {
            if (underAgeCallback != null) {
                underAgeCallback.showSleepDialog();
            }
        }
    }

    public void setUnderAgeCallback(UnderAgeCallback callback) {
        this.underAgeCallback = callback;
    }

    public interface UnderAgeCallback{

        void sendAlive();

        void showUnderAgeDialog();

        void showSleepDialog();

    }


}
