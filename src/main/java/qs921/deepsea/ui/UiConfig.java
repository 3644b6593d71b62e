/*
 * Turns server settings into global UI state in Constants and applies that state to SDK dialogs.
 * ControlKFSwitch unpacks a bitmask into four boolean flags, and setButtonColor reads the SDK
 * version and two button colours from an init JSON response. isShowLogo and isShowUserPro read
 * those flags when a dialog is set up, so they act on whatever Constants holds at that moment. For
 * the flags to reflect the server, ControlKFSwitch has to run before the dialogs are built.
 */
package qs921.deepsea.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;

/**
 * 根据配置表判断sdk界面哪些可以显示
 */
public class UiConfig {

    /**
     * 是否显示LOGO
     */
    public static void isShowLogo(Dialog dialog, Context context) {
        // The view is looked up by resource name, so a layout without "iv_logo" is left untouched.
        ImageView iv_Logo = (ImageView) dialog.findViewById(ResourceUtil.getId(context, "iv_logo"));
        if (iv_Logo != null) {
            if (!Constants.showLogo) {
                // INVISIBLE hides the logo but keeps its space, so the rest of the layout does not
                // shift.
                iv_Logo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 按二进制位解析开关配置，最低位为第0位
     * @param kfSwitch
     */
    public static void ControlKFSwitch(int kfSwitch) {

        // All four flags are cleared first, so a flag that was set by an earlier call ends up
        // false when the new value lacks that bit.
        Constants.showLogo =false;
        Constants.kfSwitchBit2 =false;
        Constants.kfSwitchBit0=false;
        Constants.showRegisterAgreement=false;
        // toBinaryString drops leading zeros, so flags above the highest set bit stay at the false
        // reset above; bits past 3 are ignored. Example: 10 gives "1010", so showRegisterAgreement and
        // showLogo become true, while kfSwitchBit0 and kfSwitchBit2 stay false.
        String switchBits = Integer.toBinaryString(kfSwitch);
        for (int i = 0; i < switchBits.length(); i++) {
            // Takes the i-th character counted from the right, so i is the bit index. For "1010",
            // i=0 reads the last '0' and i=1 reads '1'. A negative input yields 32 characters, and
            // only the low four are acted on.
            String temp = switchBits.substring(switchBits.length() - i - 1, switchBits.length() - i);
            switch (i) {
                case 0:
                    if (temp.equals("1")) {
                        Constants.kfSwitchBit0 = true;
                    }

                    break;
                case 1:    //第1位代表 用户协议是否显示
                    if (temp.equals("1")) {
                        Constants.showRegisterAgreement =true;
                    }

                    break;
                case 2:
                    if (temp.equals("1")) {
                        Constants.kfSwitchBit2=true;
                    }
                    break;
                case 3:   //第3位代表 LOGO是否显示
                    if (temp.equals("1")) {
                        Constants.showLogo=true;
                    }
                    break;

            }

        }


    }



    /**
     * 是否显示用户协议
     */
    public static void isShowUserPro(Dialog dialog, Context context) {

        if (!Constants.showRegisterAgreement) {
            RelativeLayout mLayout=(RelativeLayout)dialog.findViewById(ResourceUtil.getId(context, "rl_register_agree"));
            // INVISIBLE keeps the agreement row's space in the layout.
            mLayout.setVisibility(View.INVISIBLE);

        }


    }






    /**
     * 按钮颜色
     * 默认-#e60012
     */
    public static void setButtonColor(String initResponse) {
        try {
            // On malformed JSON the catch below leaves sdkVersionCode and both colours at their
            // previous values.
            JSONObject object = new JSONObject(initResponse);
            //sdk版本
            Constants.sdkVersionCode = object.optInt("sdk_version", 1);
            Constants.buttonColor1 = object.optString("button_color1", "#e60012");
            Constants.buttonColor2 = object.optString("button_color2", "#FFA800");
            // The fallbacks only cover missing keys, so a key that is present but empty gets the
            // same default here.
            if (Constants.buttonColor1.equals(""))
                Constants.buttonColor1 = "#e60012";
            if (Constants.buttonColor2.equals(""))
                Constants.buttonColor2 = "#FFA800";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
