/*
 * Watches the SMS inbox and forwards the first 4-to-6-digit code of the newest message to a
 * Handler. Because the handler is also given to ContentObserver, onChange runs on the handler's
 * thread. unregisterOnDismiss ties unregistering to a dialog's dismissal.
 */
package qs921.deepsea.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信收件箱，收到新短信时取出其中4到6位的验证码，以 what = MSG_SMS_CODE、obj = 验证码 发给handler
 */
public class SmsContentObserver extends ContentObserver {

    public static final int MSG_SMS_CODE = 10000;

    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
    /**
     * The lookarounds stop matches inside longer digit runs: "code 123456789" matches nothing,
     * while "1234, 56" yields 1234.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<![0-9])[0-9]{4,6}(?![0-9])");

    private Context context;
    private Handler handler;

    public SmsContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    /**
     * 对话框关闭时（不论怎样关闭）注销本监听
     */
    public void unregisterOnDismiss(Dialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // setOnDismissListener replaces any dismiss listener already set on the dialog.
                context.getContentResolver().unregisterContentObserver(SmsContentObserver.this);
            }
        });
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SMS_INBOX, new String[]{"body"}, null, null,
                    "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                String body = cursor.getString(cursor.getColumnIndex("body"));
                if (body != null) {
                    Matcher matcher = CODE_PATTERN.matcher(body);
                    if (matcher.find()) {
                        // Only the first match is sent, as the String obj of MSG_SMS_CODE.
                        Message msg = handler.obtainMessage(MSG_SMS_CODE, matcher.group());
                        handler.sendMessage(msg);
                    }
                }
            }
        } catch (SecurityException e) {
            // 没有读短信权限
            Logger.e("SmsContentObserver: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
