/*
 * Sets the password for an account after phone verification: it takes the phone and token from its
 * arguments and sends them with the typed password to the presenter. A successful reply must be
 * JSON with "uname". The username and password are then saved to the "deepsea_self"
 * SharedPreferences, a row is inserted into the local user table, and the screen returns to the
 * login page. The password is kept in a field at click time so the reply handler can store it
 * later.
 */
package deepsea.register;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.deepsea.base.BaseFragment;
import qs921.deepsea.SecondUi.FragmentSwitcher;
import qs921.deepsea.util.DatabaseHelper;
import qs921.deepsea.util.Logger;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.widget.ColorButton;

public class PhoneSetPwdFragment extends BaseFragment<PhoneSetPwdView, PhoneSetPwdPresenter> implements View.OnClickListener, PhoneSetPwdView {
    private ColorButton confirmButton;
    private EditText pwdInput;
    private ImageView showPwdButton;
    private TextView phoneText;
    /**
     * Starts false because the input begins masked; onClick flips it together with the
     * transformation and icon.
     */
    private boolean pwdVisible = false;
    /**
     * Stays "" only when no arguments Bundle was passed; if the bundle lacks "phone", getString
     * sets it to null.
     */
    private String phone = "";
    private String token;
    private String pwd;

    @Override
    protected PhoneSetPwdPresenter createPresenter() {
        return new PhoneSetPwdPresenter();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_fragment_set_pwd");
    }

    @Override
    protected void initContentView(View view, Bundle savedInstanceState) {
        isShowHead(false);
        confirmButton = view.findViewById(ResourceUtil.getId(getActivity(), "bt_enter_center"));
        confirmButton.setOnClickListener(this);
        pwdInput = view.findViewById(ResourceUtil.getId(getActivity(), "et_input_pwd"));
        // These keys match the ones PhoneRegisterFragment puts into the bundle after a successful
        // code check.
        if (getArguments() != null) {
            phone = getArguments().getString("phone");
            token = getArguments().getString("token");
        }
        phoneText = view.findViewById(ResourceUtil.getId(getActivity(), "tv_phone_no"));
        phoneText.setText(phone);
        showPwdButton = view.findViewById(ResourceUtil.getId(getActivity(), "iv_show_pwd"));
        showPwdButton.setOnClickListener(this);
    }

    @Override
    public void receiveUserPhoneSetPwd(int code, String response) {
        try {
            Logger.i("receiveUserPhoneSetPwd==code==" + code + "===response==" + response);
            // If "uname" is missing, getString throws a JSONException; the catch below turns it
            // into an error toast and no data is saved.
            if (code == 0) {
                JSONObject jsonObject = new JSONObject(response);
                String userName = jsonObject.getString("uname");
                SharedPreferences.Editor editor = getActivity().
                        getSharedPreferences("deepsea_self", Context.MODE_PRIVATE).edit();
                editor.putString("username", userName);
                editor.putString("password", pwd);
                // commit writes synchronously, so the preferences are saved before the screen
                // switches.
                editor.commit();
                // One timestamp fills both time and restime, and logincount starts at 0 for the
                // new row.
                String times = System.currentTimeMillis() + "";
                //转义单引号，避免拼接的SQL出错
                new DatabaseHelper(getActivity()).excuteSql("insert into user(name,pwd,time,restime,logincount) values('" + userName.replace("'", "''") + "','" + DatabaseHelper.hashPwd(pwd).replace("'", "''") + "','" + times + "','" + times + "',0)");
                FragmentSwitcher.replaceFragment(getActivity(), ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_ui_second"));
            } else if (code == -4) {
                ToastUtil.show(getActivity(), response);
            } else if (code == -99) {
                ToastUtil.show(getActivity(), getActivity().getString(ResourceUtil.getStringId(getActivity(), "nto_sh_register_fail_tip")));
            }
        } catch (JSONException e) {
            ToastUtil.show(getActivity(), "注册失败！error=" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtil.getId(getActivity(), "bt_enter_center")) {
            // Captured here so the reply handler stores exactly the password that was sent.
            pwd = pwdInput.getEditableText().toString();
            presenter.userPhoneSetPwd(getActivity(), phone, token, pwd);
        } else if (view.getId() == ResourceUtil.getId(getActivity(), "iv_show_pwd")) {
            // Switches between plain and masked display and swaps the icon to match the new state.
            if (!pwdVisible) {
                pwdVisible = true;
                pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showPwdButton.setImageResource(ResourceUtil.getDrawableId(getActivity(), "nto_sh_show_pwd"));
            } else {
                pwdVisible = false;
                pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPwdButton.setImageResource(ResourceUtil.getDrawableId(getActivity(), "nto_sh_hide_pwd"));
            }
        }
    }


}
