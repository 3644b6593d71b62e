/*
 * Shows one of several user-center web pages inside a title-bar screen, chosen by the status
 * string in the starting intent. init reads the page URLs from FloatConfig, shows the requested
 * page, then asks the presenter for the user's profile. The UserInfoView callback stores that
 * profile in global Constants fields and updates the bind-email and bind-phone icons. A drop-down
 * popup lets the user switch pages, and onClick sends the other buttons to sub-activities for
 * password change, email or phone binding and certification.
 */
package qs921.deepsea.usercenter.activity;

import android.app.ActionBar;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.deepsea.base.BaseActivity;
import qs921.deepsea.floatingView.config.FloatConfig;
import qs921.deepsea.usercenter.UserInfoPresenter;
import qs921.deepsea.usercenter.UserInfoView;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ParamsUtil;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.Utils;

public class UserCenterActivity extends BaseActivity<UserInfoView,UserInfoPresenter> implements View.OnClickListener,UserInfoView{
    /**
     * These page URLs are filled by loadUrls according to the menu id, and stay empty when the
     * configuration has no entry for that id.
     */
    private String userUrl = "";
    private String giftUrl = "";
    private String gameUrl = "";
    private String serviceUrl = "";
    private String bbsUrl = "";
    private ImageView phoneImage;
    private ImageView emailImage;
    private Map urlData;
    private Button userButton;
    private Button msgButton;
    private Button giftButton;
    private Button forumButton;
    private Button prefectureButton;
    /**
     * Stays null until showPopupWindow runs. The buttons that dismiss it in onClick exist only
     * inside the popup, so they cannot be clicked before it is created.
     */
    private PopupWindow popupWindow=null;
    private String status;

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(this,"nto_sh_user_gift");
    }

    @Override
    protected UserInfoPresenter createPresenter() {
        return new UserInfoPresenter();
    }

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();

          // The intent must carry extras with a status string, which showPage compares against
          // fixed page names.
          status = bundle.getString("status");
        bundle.getString("url");
        loadUrls(FloatConfig.getURLLIST());
        // showPage runs before the info request because it looks up emailImage and phoneImage,
        // which receiveGetUserInfo then updates.
        showPage(status);
        presenter.requestUserInfo(this, Constants.tokenId);
        getLeftButton().setVisibility(View.INVISIBLE);
        // The left title button is given a listener that opens the page-switching popup anchored
        // below it.
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showPopupWindow(v);
            }
        });

    }
    /**
     * Each configuration entry is turned into a map by FloatConfig.getJsonData, and its numeric id
     * picks the field for its url: 0 user, 1 gift, 2 game, 3 service, 4 bbs. For example, an entry
     * with id 3 sets serviceUrl. Other ids are skipped, a repeated id keeps the last url, and an
     * id that is not an integer makes Integer.valueOf throw.
     */
    private void loadUrls(List<String>list){
        for(int i= 0;i<FloatConfig.getURLLIST().size();i++){
            urlData = FloatConfig.getJsonData(FloatConfig.getURLLIST().get(i));
            int menu_id = Integer.valueOf(urlData.get("id").toString());
            if(menu_id == 0){
                userUrl =  urlData.get("url").toString();
            }else if(menu_id == 1){
                giftUrl =  urlData.get("url").toString();
            }else if(menu_id == 2){
                gameUrl =  urlData.get("url").toString();
            }else if(menu_id == 3){
                serviceUrl =  urlData.get("url").toString();
            }else if(menu_id == 4){
                bbsUrl =  urlData.get("url").toString();
            }


        }
    }
    /**
     * Loads the page that matches status. An unknown status loads nothing but still looks up the
     * two bind icons. status must not be null, because equals is called on it.
     */
    private void showPage(String status){
        this.status = status;

        if(status.equals("usercenter")){
            super.baseSetContentView(userUrl);
        }else if(status.equals("gift")){

            super.baseSetContentView(giftUrl);

        }else if(status.equals("game")){
            super.baseSetContentView(gameUrl);
        }else if(status.equals("service")){
            super.baseSetContentView(serviceUrl);
        }else if(status.equals("bbs")){
            super.baseSetContentView(bbsUrl);
        }
        emailImage = (ImageView) findViewById(ResourceUtil.getId(this,"iv_band_email"));
        phoneImage = (ImageView) findViewById(ResourceUtil.getId(this,"iv_band_phone"));
    }

    @Override
    public void receiveGetUserInfo(int code, String msg) {

        // Only code 0 carries a JSON profile; any other code leaves the screen and Constants
        // unchanged.
        if(code == 0){

            try {
                JSONObject obj = new JSONObject(msg);

                // uid and uname fall back to their current values when missing. The bind flags
                // default to false, and the phone and mail fields default to empty strings.
                Constants.uid = obj.optString("uid",Constants.uid);
                Constants.userName = obj.optString("uname",Constants.userName);
                Constants.phoneBound = obj.optBoolean("bPhoneBind");
                Constants.emailBound = obj.optBoolean("bMailBind");
                Constants.bindPhone = obj.optString("phone");
                Constants.bindEmail = obj.optString("mail");
                // A bound address shows the unbind icon and an unbound one shows the bind icon.
                // onClick reads the same flags to choose the unbind or bind activity.
                if(Constants.emailBound){
                emailImage.setBackgroundResource(ResourceUtil.getDrawableId(getApplicationContext(),
                        "nto_sh_unband_email"));
                }else{
                emailImage.setBackgroundResource(ResourceUtil.getDrawableId(getApplicationContext(),
                        "nto_sh_user_band_email"));
                }
                if(Constants.phoneBound){
                phoneImage.setBackgroundResource(ResourceUtil.getDrawableId(getApplicationContext(),
                        "nto_sh_unband_phone"));
                }else{
                phoneImage.setBackgroundResource(ResourceUtil.getDrawableId(getApplicationContext(),
                        "nto_sh_user_band_phone"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == ResourceUtil.getId(this,"iv_modify_pwd")){
            Utils.startActivity(this,UserCenterModifyPwdActivity.class,null);

        }else  if(v.getId() == ResourceUtil.getId(this,"iv_band_email")){
            if(Constants.emailBound){
                Utils.startActivity(this,UserCenterUnbandEmailActivity.class,null);
            }else{
                Utils.startActivity(this,UserCenterBandEmailActivity.class,null);
            }

        }else if(v.getId() == ResourceUtil.getId(this,"iv_band_phone")){
            if(Constants.phoneBound){
                Utils.startActivity(this,UserCenterUnbandPhoneActivity.class,null);
            }else{
                Utils.startActivity(this,UserCenterBandPhoneActivity.class,null);
            }
        }else if(v.getId() == ResourceUtil.getId(this,"ib_center_close")){
            super.finish();
        }else if(v.getId() == ResourceUtil.getId(this,"bt_user")){
            // Page buttons dismiss the popup first. The msg and forum buttons only close it and do
            // not switch pages.
            popupWindow.dismiss();
            showPage("usercenter");
        }else if(v.getId() == ResourceUtil.getId(this,"bt_msg")){
            popupWindow.dismiss();
        }else if(v.getId() == ResourceUtil.getId(this,"bt_gift")){
            popupWindow.dismiss();
            showPage("gift");
        }else if(v.getId() == ResourceUtil.getId(this,"bt_forum")){
            popupWindow.dismiss();
        }else if(v.getId() == ResourceUtil.getId(this,"bt_prefecture")){
            popupWindow.dismiss();
            showPage("bbs");
        }else if(v.getId() == ResourceUtil.getId(this,"iv_certification")){
            Bundle bundle = new Bundle();
            // The game id, uid and token are combined by ParamsUtil.getDecodeParams, then
            // Base64-encoded by Utils.getBase64 and passed as the param query value of the
            // certification page URL.
            String realnametoken = ParamsUtil.getDecodeParams(
                    new String[]{Constants.gameId,Constants.uid,Constants.tokenId});

            bundle.putString("url","https://jiekou.gameplatform.example/userExt/realname?param="+Utils.getBase64(realnametoken));

            Utils.startActivity(this,UserCertificationActivity.class,bundle);

        }else if(v.getId() == ResourceUtil.getId(this,"iv_custody")){
            // The guardian page reuses the certification activity, which receives the page to show
            // through the url extra.
            Bundle bundle = new Bundle();
            bundle.putString("url","http://wap.gameportal.example/parent/?hidetop=1");
            Utils.startActivity(this,UserCertificationActivity.class,bundle);
        }
    }



    private void showPopupWindow(View view){

        View popView = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this,
                "nto_sh_popwindow_view"), null);
        userButton = (Button) popView.findViewById(ResourceUtil.getId(this,"bt_user"));
        msgButton = (Button) popView.findViewById(ResourceUtil.getId(this,"bt_msg"));
        giftButton = (Button) popView.findViewById(ResourceUtil.getId(this,"bt_gift"));
        forumButton = (Button) popView.findViewById(ResourceUtil.getId(this,"bt_forum"));
        prefectureButton = (Button) popView.findViewById(ResourceUtil.getId(this,"bt_prefecture"));
        userButton.setOnClickListener(this);
        msgButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        forumButton.setOnClickListener(this);
        prefectureButton.setOnClickListener(this);
        // Each call builds a new popup with fresh buttons and replaces the field, so onClick
        // dismisses the most recent one.
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popView);
        popupWindow.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with setOutsideTouchable lets a tap outside the popup
        // dismiss it. The interceptor returns false, so touches keep their normal handling.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return false;
            }
        });

        popupWindow.showAsDropDown(view);

    }
}
