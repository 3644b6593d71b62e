/*
 * Calls the support library's ActivityCompat through reflection, so it runs with or without that
 * library on the classpath, and the caller supplies the method name each wrapper invokes.
 * requestPermission turns an index into PERMISSIONS into a one-permission request, uses the index
 * as request code, and does nothing below Android 6.0. closeAndroidPDialog, from Android 9 on,
 * sets a hidden-API warning flag on the current ActivityThread.
 */
package qs921.deepsea.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import qs921.deepsea.util.Logger;

public class PermissionCompat {
    private static final String TAG = PermissionCompat.class.getSimpleName();
    /**
     * Order matters because requestPermission indexes this array, so 0 is RECORD_AUDIO and 4 is
     * CAMERA. An index outside 0 to 8 throws ArrayIndexOutOfBoundsException before its try block.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // 检查权限
    public static int checkSelfPermission(Activity activity, String permission, String methodName) {
        Object result = null;
        try {
            Class clazz = Class.forName("android.support.v4.app.ActivityCompat");
            // The lookup uses the (Context, String) signature, unlike the (Activity, ...)
            // signatures in the two methods below.
            Method method = clazz.getMethod(methodName, Context.class, String.class);
            // The method is static, so it is invoked with a null receiver.
            result = method.invoke(null, activity, permission);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Any caught reflection failure leaves result null, which is reported as
        // PERMISSION_DENIED. Otherwise the returned Integer is parsed back from its string form.
        return result == null ? PackageManager.PERMISSION_DENIED : Integer.valueOf(result.toString());
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission, String methodName) {
        Object result = null;
        try {
            Class clazz = Class.forName("android.support.v4.app.ActivityCompat");
            Method method = clazz.getMethod(methodName, Activity.class, String.class);
            result = method.invoke(null, activity, permission);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // A null result becomes the string "null", which parses to false, so a failed call reads
        // as no rationale needed.
        return Boolean.parseBoolean(String.valueOf(result));
    }

    public static void requestPermissions(Activity activity, String[] permissions ,int requestCode,String methodName ) {
        try {
            Class clazz = Class.forName("android.support.v4.app.ActivityCompat");
            // int.class matches the primitive requestCode parameter, and Integer.class would not
            // find the method.
            Method method = clazz.getMethod(methodName, Activity.class, String[].class,int.class);
            method.invoke(null, activity, permissions, requestCode);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void requestPermission(Activity activity, int permissionValue) {
        // Runtime permission prompts exist only from API 23 (M). Below that, or with no activity,
        // the call returns without doing anything.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

        } else {
            final String permission = PERMISSIONS[permissionValue];
            try {
                // A failed reflective check also reads as denied, so the request is still
                // attempted.
                if (PermissionCompat.checkSelfPermission(activity, permission, "checkSelfPermission") != PackageManager.PERMISSION_GRANTED) {
                    Logger.i("ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
                    // Both branches send the same request, and the rationale result only decides
                    // whether an extra log line is written.
                    if (PermissionCompat.shouldShowRequestPermissionRationale(activity, permission, "shouldShowRequestPermissionRationale")) {
                        Logger.i("requestPermission shouldShowRequestPermissionRationale");
                        // The request code is the PERMISSIONS index, so the result callback can
                        // map it back to the permission.
                        PermissionCompat.requestPermissions(activity, new String[]{permission}, permissionValue, "requestPermissions");
                    } else {
                        PermissionCompat.requestPermissions(activity, new String[]{permission}, permissionValue, "requestPermissions");
                    }
                } else {
                    Logger.i("ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
                }
            } catch (RuntimeException e) {
                Logger.i("RuntimeException:" + e.getMessage());
            }
        }
    }

    public static void closeAndroidPDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            // Sets mHiddenApiWarningShown to true on the instance returned by the static
            // currentActivityThread call. Any failure along the way is only printed.
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
