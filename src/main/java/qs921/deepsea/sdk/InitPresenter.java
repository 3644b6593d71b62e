/*
 * Sends one "sdk/init" request carrying game and device values from Constants. A successful answer
 * is spread over the UI settings, the floating menu and the notice and support fields of
 * Constants. The login views later read Constants.lbContent to decide whether to show the notice
 * dialog, so that dialog depends on this answer having arrived.
 */
package qs921.deepsea.sdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qs921.deepsea.floatingView.config.FloatConfig;
import qs921.deepsea.net.ApiRequest;
import qs921.deepsea.ui.UiConfig;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.Logger;
import qs921.deepsea.util.ParamsUtil;
import sdk.deepsea.base.BasePresenter;
import sdk.deepsea.base.BaseView;

/**
 * SDK初始化请求：把游戏的配置发给服务器，取回按钮颜色、界面开关、悬浮窗菜单、公告和客服信息
 */
public class InitPresenter extends BasePresenter<BaseView> {

    private static final String API_INIT = "sdk/init";

    public void sdkInit(Context context) {
        // Nothing is sent when checkConfig returns false.
        if (checkConfig(context)) {
            String param = ParamsUtil.getDecodeParams(new String[]{Constants.gameId, Constants.appKey,
                    Constants.channelId, Constants.imei, Constants.platform, Constants.systemVersion});
            ApiRequest request = new ApiRequest(API_INIT);
            request.addRequestFormParam("param", param);
            // 不显示进度框；网络出错时由BasePresenter提示
            sendRequestWithContext(request, context, "");
        }
    }

    @Override
    protected void onRequestResult(String requestId, int code, String response, String errorMsg) {
        // Answers to other requests from this presenter are ignored, and so is any non-zero code,
        // which leaves earlier settings unchanged.
        if (!requestId.equals(API_INIT)) {
            return;
        }
        Logger.i("sdkInit==code==" + code + "===response==" + response);
        if (code != 0) {
            return;
        }
        // Receives the raw response text before it is parsed here.
        UiConfig.setButtonColor(response);
        try {
            JSONObject object = new JSONObject(response);
            // optInt gives 0 when kf_switch is absent.
            UiConfig.ControlKFSwitch(object.optInt("kf_switch"));

            // 悬浮窗菜单：每项是{"id":0~4,"url":"..."}的JSON文本，顺序即显示顺序
            List<String> urlList = new ArrayList<String>();
            JSONArray menu = object.optJSONArray("float_menu");
            if (menu != null) {
                for (int i = 0; i < menu.length(); i++) {
                    // getJSONObject throws when an entry is not an object; the catch then skips
                    // setConfig and every lb and service field below.
                    urlList.add(menu.getJSONObject(i).toString());
                }
            }
            // A missing float_menu gives an empty list and a missing float_open gives false, yet
            // setConfig is still called.
            FloatConfig.setConfig(object.optBoolean("float_open"), urlList);

            Constants.lbTitle = object.optString("lb_title");
            // optString returns an empty string for a missing key, which makes the login views
            // skip the notice dialog.
            Constants.lbContent = object.optString("lb_content");
            Constants.playerQQGroup = object.optString("qq_group");
            Constants.serviceQQ = object.optString("service_qq");
            Constants.serviceWeChat = object.optString("service_wechat");
            Constants.serviceTime = object.optString("service_time");
        } catch (JSONException e) {
            Logger.e("sdkInit: " + e.getMessage());
        }
    }
}
