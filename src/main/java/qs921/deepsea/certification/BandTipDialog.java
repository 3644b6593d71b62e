/*
 * Shows a prompt offering to bind a phone to the current account, and records the user's answer in
 * the local user table. Builder inflates the layout, wires the three controls to the dialog's
 * onClick and installs a back-key handler. All of these share the static context that the Builder
 * stored. Choosing later, or pressing back, stores the current time in seconds as restime.
 * Choosing never sets logincount to -1, and choosing to bind stores the time and then opens the
 * bind-phone screen; each update matches the row on Constants.userName.
 */
package qs921.deepsea.certification;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import qs921.deepsea.usercenter.activity.UserCenterBandPhoneActivity;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.DatabaseHelper;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.Utils;
import qs921.deepsea.util.widget.ColorButton;

public class BandTipDialog extends Dialog implements View.OnClickListener {

    /**
     * Set by Create and returned to the caller; each call to Create replaces it.
     */
    private static BandTipDialog dialog;
    /**
     * Written by the Builder constructor and read by Create, onClick and saveRestTime, so every
     * instance uses the context of the most recently created Builder.
     */
    private static Context context;

    private static TextView nextTipText, unTipText;
    private static ColorButton bandButton;

    public BandTipDialog(Context context) {
        super(context);
    }

    public BandTipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public Builder(Context context) {
            BandTipDialog.context = context;
        }

        public BandTipDialog Create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            dialog = new BandTipDialog(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
            View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "nto_sh_band_account_dialog"),
                    null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            nextTipText = (TextView) layout.findViewById(ResourceUtil.getId(context, "tv_next_tip"));
            unTipText = (TextView) layout.findViewById(ResourceUtil.getId(context, "tv_untip"));
            bandButton = (ColorButton) layout.findViewById(ResourceUtil.getId(context, "tv_band_tip"));

            // Clicks on all three controls go to onClick of the dialog just created.
            nextTipText.setOnClickListener(dialog);
            unTipText.setOnClickListener(dialog);
            bandButton.setOnClickListener(dialog);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back closes the dialog and counts as "later"; returning false leaves the
                    // event to the dialog's default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        saveRestTime();
                    }
                    return false;
                }
            });

            return dialog;
        }
    }

    @Override
    public void onClick(View v) {
        DatabaseHelper dataBaseHelper = new DatabaseHelper(context);
        if (v.getId() == ResourceUtil.getId(context, "tv_next_tip")) {
            saveRestTime();
        } else if (v.getId() == ResourceUtil.getId(context, "tv_untip")) {
            // Single quotes in the user name are doubled so that the name stays inside the SQL
            // string literal.
            String sql = "UPDATE user SET logincount= -1 WHERE name = '"
                    + String.valueOf(Constants.userName).replace("'", "''") + "'";
            dataBaseHelper.excuteSql(sql);
        } else if (v.getId() == ResourceUtil.getId(context, "tv_band_tip")) {
            saveRestTime();
            Utils.startActivity(BandTipDialog.context, UserCenterBandPhoneActivity.class, null);
        }

        // Every branch ends by closing the dialog, including a click on an id that matches none of
        // the three.
        dismiss();
    }

    private static void saveRestTime() {
        DatabaseHelper dataBaseHelper = new DatabaseHelper(context);
        // Integer division gives whole seconds, so 12345678 ms is stored as 12345.
        String sql = "UPDATE user SET restime= '" + System.currentTimeMillis() /
                1000 + "' WHERE name =  '" + String.valueOf(Constants.userName).replace("'", "''") + "'";
        dataBaseHelper.excuteSql(sql);
    }


}
