/*
 * Helpers used across the SDK: reading key=value asset files and manifest meta-data, URL and
 * Base64 encoding, device and user ids, input checks, random digits and starting activities. The
 * lookup helpers fall back to an empty string when a value cannot be found.
 */
package qs921.deepsea.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public class Utils {

    private static final Random random = new Random();

    /**
     * 读取assets下配置文件(921sdk.cnf、param.cnf)中 key=value 的值，没有时返回""
     */
    public static String getParamCnfValuebyKey(Context context, String fileName, String key) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName),
                    StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                int index = line.indexOf('=');
                // Only the first '=' splits the line, so a value may contain '='; lines with no
                // '=' or a leading '=' are skipped, and the first matching key wins. For example,
                // "NTO_GAME_ID = 12=3" gives "12=3".
                if (index > 0 && line.substring(0, index).trim().equals(key)) {
                    return line.substring(index + 1).trim();
                }
            }
        } catch (IOException e) {
            // A missing file is logged and then yields the same "" as a missing key.
            Logger.e("read " + fileName + " failed: " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * 读取AndroidManifest中application的meta-data，没有时返回""
     */
    public static String GetApplicationMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // aapt stores a numeric value as a number
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String toURLEncoded(String str) {
        // Null and "" both give ""; spaces become "+" because URLEncoder does form encoding.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * 设备IMEI，无权限或取不到时用ANDROID_ID
     */
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone-state permission getDeviceId throws SecurityException; that case and a
            // null or empty result both fall through to ANDROID_ID.
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            Logger.e("getImei: " + e.getMessage());
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Returns "" only when ANDROID_ID is also null.
        return imei == null ? "" : imei;
    }

    /**
     * 11位数字的手机号
     */
    public static boolean isPhoneNumber(String phone) {
        // Exactly 11 ASCII digits with no '+' or spaces; matches() needs the whole string to
        // match.
        return phone != null && phone.matches("[0-9]{11}");
    }

    public static boolean isLetterOrDigit(String str) {
        // One or more ASCII letters or digits; null and "" give false.
        return str != null && str.matches("[a-zA-Z0-9]+");
    }

    /**
     * n位随机数字
     */
    public static String getRandomInt(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Digits are independent, so leading zeros occur: n = 4 can give "0071", and n <= 0
            // gives "".
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        startActivity(context, cls, bundle, 0);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle, int flags) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(flags);
        // Starting from a non-Activity context such as the application needs NEW_TASK, which is
        // added on top of the given flags.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int flags,
                                              int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(flags);
        // Unlike startActivity, no NEW_TASK is added; the flags are passed unchanged.
        activity.startActivityForResult(intent, requestCode);
    }

    public static String getSharedPreferences(Context context, String fileName, String key) {
        // Reads from a private preferences file; a missing key gives "".
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean checkApkExist(Context context, String packageName) {
        try {
            // Flag 0 is enough, since only whether the lookup succeeds matters.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 当前系统用户的序列号
     */
    public static String getUserSerialNumber(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // Serial number of the user profile this process runs in, as decimal text.
        return String.valueOf(userManager.getSerialNumberForUser(Process.myUserHandle()));
    }

    public static String getBase64(String str) {
        // NO_WRAP keeps the encoded UTF-8 bytes on one line with no line breaks.
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
