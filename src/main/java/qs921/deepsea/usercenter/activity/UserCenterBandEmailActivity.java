/*
 * Binds an email address to the signed-in user by sending the account name, password and email to
 * the presenter, then reports the result. On success a dialog leads back to the user center page;
 * each known failure code shows its own toast.
 */
package qs921.deepsea.usercenter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import sdk.deepsea.base.BaseActivity;
import qs921.deepsea.usercenter.UserBandEmailPresenter;
import qs921.deepsea.usercenter.UserBandEmailView;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;

public class UserCenterBandEmailActivity extends BaseActivity<UserBandEmailView,UserBandEmailPresenter>
        implements View.OnClickListener,UserBandEmailView{
    private EditText emailInput;
    private EditText pwdInput;
    private TextView commitView;
    private TextView accountView;

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(this,"nto_sh_user_band_email");
    }

    @Override
    protected UserBandEmailPresenter createPresenter() {
        return new UserBandEmailPresenter();
    }

    @Override
    protected void init() {
        // The close button is hidden, which leaves back as the only title action; onClick finishes
        // the screen when back is pressed.
        getRightButton().setVisibility(View.INVISIBLE);
        getTitleView().setText(getString(ResourceUtil.getStringId(this,"nto_sh_band_email")));
        super.baseSetContentView(null);
        accountView = (TextView)findViewById(ResourceUtil.getId(this,"tv_band_account_email"));
        // The account shown is the global Constants.userName, which is the same name sent with the
        // bind request.
        accountView.setText(Constants.userName);
        emailInput = (EditText)findViewById(ResourceUtil.getId(this,"et_email_input"));
        pwdInput = (EditText)findViewById(ResourceUtil.getId(this,"et_email_pwd_input"));
        commitView = (TextView) findViewById(ResourceUtil.getId(this,"iv_email_band_commit"));
        commitView.setOnClickListener(this);

    }

    @Override
    public void receiveUserBandEmail(int code, String msg) {
        // Code 0 means the email is bound. The dialog's positive button starts UserCenterActivity
        // on its usercenter page with FLAG_ACTIVITY_CLEAR_TOP, which finishes any activities above
        // an existing instance, so this screen leaves the back stack.
        if(code == 0){
            BindTipDialog.Builder builder = new BindTipDialog.Builder(this);
            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    Bundle bundle = new Bundle();
                    bundle.putString("status","usercenter");
                    Utils.startActivity(UserCenterBandEmailActivity.this,UserCenterActivity.class,
                            bundle,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            });
            builder.Create().show();

        }else if(code == 1){
            ToastUtil.show(this,getString(ResourceUtil.getStringId(this,"nto_shsdk_band_email_fail_1")));
        }else if(code == -7){
            ToastUtil.show(this,getString(ResourceUtil.getStringId(this,"nto_shsdk_band_email_fail_7")));
        }else if(code == -8){
            ToastUtil.show(this,getString(ResourceUtil.getStringId(this,"nto_shsdk_band_email_fail_8")));
        }else if(code == -9){
            ToastUtil.show(this,getString(ResourceUtil.getStringId(this,"nto_shsdk_band_email_fail_9")));
        }else{
            // Any code other than 0, 1, -7, -8 or -9, for example -3, falls through to the generic
            // failure message.
            ToastUtil.show(this,getString(ResourceUtil.getStringId(this,"nto_shsdk_band_email_fail_fu1")));
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == ResourceUtil.getId(this,"ib_center_back")){
            finish();
        }else  if(v.getId() == ResourceUtil.getId(this,"iv_email_band_commit")){
          // Arguments go in the order account, password, email, and the text is passed as typed
          // with no checks here.
          presenter.userBandEmail(this,Constants.userName,pwdInput.getEditableText().toString(),
                  emailInput.getEditableText().toString());
        }
    }
}
