/*
 * Base presenter that holds its view weakly and sends ApiRequests through the shared HttpClient.
 * Before sending, it adds common form fields taken from Constants. HTTP 200 bodies are parsed into
 * onRequestResult(requestId, ret, msg, statusMessage) for subclasses to handle. Progress and error
 * feedback go either through the attached view (commitRequestWithView) or through a Dialog owned
 * by the presenter (commitRequestWithDialog, commitRequestWithCallback). Without attachView, the
 * view-based path still sends the request and still calls onRequestResult, but it shows no
 * progress or toast.
 */
package sdk.deepsea.base;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import qs921.deepsea.net.ApiRequest;
import qs921.deepsea.net.HttpClient;
import qs921.deepsea.net.HttpClient.ResponseCallback;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.Logger;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.Utils;

public class BasePresenter<V extends BaseView> {

    /**
     * Dialog owned by the presenter. Only the context-based send paths use it, and only one is
     * kept at a time.
     */
    private Dialog progressDialog;

    /**
     * A weak reference, so the presenter does not keep the view alive. getView returns null after
     * detachView or once the view is collected.
     */
    private Reference<V> viewRef;
    /**
     * successCode is compared with the HTTP status. errorCode is passed as requestCode when the
     * body cannot be parsed or the transport fails.
     */
    private final int successCode = 200;
    private final int errorCode = -101;

    public final int statusLocalError = -99;
    public final int statusDefault = 0;
    public final int statusPending = 1;
    public final int statusRunning = 2;
    public final int statusCancelled = -1;
    public final int statusNetworkError = -2;
    public final int statusTimeout = -3;
    public final int statusParseError = -4;
    public final int statusInvalidParam = -5;
    public final int statusAuthFailed = -6;
    public final int statusNotLogin = -7;
    public final int statusForbidden = -8;
    public final int statusServerError = -9;
    public final int statusNotFound = -10;
    public final int statusUnknown = -11;

    /**
     * View与Presenter进行关联
     */
    public void attachView(V view) {
        // Replaces any earlier reference without clearing it.
        viewRef = new WeakReference<V>(view);
        Logger.i(this.getClass().toString());
    }

    /**
     * View与Presenter进行解离
     */
    public void detachView() {
        // A second call does nothing because viewRef is already null.
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    /**
     * 获取对应View接口
     */
    public V getView() {
        if (viewRef != null) {
            return viewRef.get();
        }
        return null;
    }

    /**
     * Returns false, and shows a toast, when no game id is found in Constants or in the config
     * file.
     */
    protected boolean checkConfig(Context context) {
        boolean cnfChecked = true;
        String game_code = Constants.gameId;
        String channelid = Constants.channelId;

        // The config file and meta-data are read only when gameId is empty. In that case the
        // channel code is also replaced, even if Constants held one.
        if (TextUtils.isEmpty(game_code)) {
            game_code = Utils.getParamCnfValuebyKey(context, "921sdk.cnf", "NTO_GAME_ID");
            channelid = Utils.GetApplicationMetaData(context, "channel_id");
        }

        Logger.i("pay---------" + "game_code-" + game_code + "-channel_code-" + channelid + "-ifa-" + Constants.imei + "-sys_ver-" + Constants.systemVersion);

        if (TextUtils.isEmpty(game_code)) {
            cnfChecked = false;
            String toastMsg = context.getString(ResourceUtil.getStringId(context, "nto_sh_unconfig_params_tip"));
            ToastUtil.show(context, toastMsg);
        }
        return cnfChecked;
    }

    /**
     * 提交请求，不显示进度提示语
     */
    protected void sendRequest(ApiRequest request) {
        // An empty message means the commit step shows no progress dialog, because it checks
        // isEmpty.
        sendRequestWithMessage(request, "");
    }

    /**
     * Each of package_code, sdk_ver and model is added only when non-empty. A null request sends
     * nothing.
     */
    protected void sendRequestWithMessage(ApiRequest request, String msg) {
        if (request != null) {
            if (!TextUtils.isEmpty(Constants.packageCode)) {
                request.addRequestFormParam("package_code", Constants.packageCode);
            }

            if (!TextUtils.isEmpty(Constants.SDK_VERSION)) {
                request.addRequestFormParam("sdk_ver", Constants.SDK_VERSION);
            }

            if (!TextUtils.isEmpty(Constants.deviceModel)) {
                request.addRequestFormParam("model", Constants.deviceModel);
            }

            commitRequestWithView(request, msg);
        }
    }

    /**
     * Adds the same three fields plus gameversion. Progress uses the presenter's own dialog on
     * mContext rather than the view.
     */
    protected void sendRequestWithContext(ApiRequest request, Context mContext, String msg) {
        if (request != null) {
            if (!TextUtils.isEmpty(Constants.packageCode)) {
                request.addRequestFormParam("package_code", Constants.packageCode);
            }

            if (!TextUtils.isEmpty(Constants.SDK_VERSION)) {
                request.addRequestFormParam("sdk_ver", Constants.SDK_VERSION);
            }

            if (!TextUtils.isEmpty(Constants.deviceModel)) {
                request.addRequestFormParam("model", Constants.deviceModel);
            }

            if (!TextUtils.isEmpty(Constants.gameVersion)) {
                request.addRequestFormParam("gameversion", Constants.gameVersion);
            }

            commitRequestWithDialog(request, mContext, msg);
        }
    }

    /**
     * 提交请求，带进度提示语，开关打开时添加flash_token
     */
    protected void sendRequestWithFlashToken(ApiRequest request, String msg, String flashToken) {

        if (request != null) {
            if (!TextUtils.isEmpty(Constants.packageCode)) {
                request.addRequestFormParam("package_code", Constants.packageCode);
            }

            if (!TextUtils.isEmpty(Constants.SDK_VERSION)) {
                request.addRequestFormParam("sdk_ver", Constants.SDK_VERSION);
            }

            if (!TextUtils.isEmpty(Constants.deviceModel)) {
                request.addRequestFormParam("model", Constants.deviceModel);
            }

            // flash_token is added whenever the switch is on, even if the token is empty.
            if (Constants.flashTokenEnabled) {
                request.addRequestFormParam("flash_token", Constants.flashToken);
            }

            commitRequestWithView(request, msg);
        }
    }

    /**
     * If the request or the callback is null, nothing is sent and no error is reported.
     */
    protected void sendRequestWithCallback(ApiRequest request, Context context, String msg, ResponseCallback callback) {
        if (request != null && callback != null) {
            if (!TextUtils.isEmpty(Constants.packageCode)) {
                request.addRequestFormParam("package_code", Constants.packageCode);
            }

            if (!TextUtils.isEmpty(Constants.SDK_VERSION)) {
                request.addRequestFormParam("sdk_ver", Constants.SDK_VERSION);
            }

            if (!TextUtils.isEmpty(Constants.deviceModel)) {
                request.addRequestFormParam("model", Constants.deviceModel);
            }
            commitRequestWithCallback(request, context, msg, callback);
        }
    }

    private void commitRequestWithCallback(final ApiRequest request, final Context context, final String message, ResponseCallback responseCallback) {
        // Every commit path sets this same base URL, overwriting any URL the caller set.
        request.setBaseUrl("https://api.sdk.example/");

        if (!TextUtils.isEmpty(message) && context != null) {
            showProgressDialog(context, message);
        }
        // The caller's callback receives the raw result. The dialog shown above stays open until
        // dismissProgressDialog is called.
        HttpClient.getInstance().commitRequestTask(request, responseCallback);
    }

    private void commitRequestWithDialog(final ApiRequest request, final Context context, final String message) {
        request.setBaseUrl("https://api.sdk.example/");

        if (!TextUtils.isEmpty(message) && context != null) {
            showProgressDialog(context, message);
        }

        HttpClient.getInstance().commitRequestTask(request, new ResponseCallback() {
            @Override
            public void onResponse(final int statusCode, final String response, String statusMessage) {
                Logger.i("ServerOnResponse === code === " + statusCode + " === response === " + response + " === message === " + statusMessage);
                // Dismisses under the same condition used to show the dialog, so a request sent
                // without a message leaves any other dialog alone.
                if (!TextUtils.isEmpty(message) && context != null) {
                    dismissProgressDialog();
                }
                // Only HTTP 200 is parsed. The body needs an int "ret" and a string "msg"; if
                // either is missing, onRequestResult gets errorCode with the body as the response.
                if (statusCode == successCode) {

                    try {
                        JSONObject responseJson = new JSONObject(response);
                        Logger.i("responseJson === " + responseJson);
                        int ret = responseJson.getInt("ret");
                        String msg = responseJson.getString("msg");
                        // For example, the body {"ret":0,"msg":"ok"} leads to onRequestResult(id,
                        // 0, "ok", statusMessage).
                        onRequestResult(request.getRequestID(), ret, msg, statusMessage);
                    } catch (JSONException e) {
                        Logger.e(e.getLocalizedMessage());
                        onRequestResult(request.getRequestID(), errorCode, response, statusMessage);
                    } catch (Exception e) {
                        Logger.e(e.getLocalizedMessage());
                    }

                } else {
                    // A status other than 200 only shows the timeout toast; onRequestResult is not
                    // called.
                    if (context != null) {
                        String errorTip = context.getString(ResourceUtil.getStringId(context, "nto_shsdk_request_time_out_tip"));
                        Toast.makeText(context, errorTip, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(final int statusCode, String errResponse, String statusMessage) {
                Logger.i("ServerOnResponse onFailure === code === " + statusCode + " === errorResponse === " + errResponse + " === message === " + statusMessage);
                // onRequestResult runs before the dialog is dismissed and the toast appears.
                onRequestResult(request.getRequestID(), errorCode, errResponse, statusMessage);
                if (!TextUtils.isEmpty(message) && context != null) {
                    dismissProgressDialog();
                }
                if (context != null) {
                    String errorTip = context.getString(ResourceUtil.getStringId(context, "nto_shsdk_request_time_out_tip"));
                    Toast.makeText(context, errorTip, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void commitRequestWithView(final ApiRequest request, final String message) {
        request.setBaseUrl("https://api.sdk.example/");

        // With no attached view, no progress is shown, but the request is still sent.
        if (!TextUtils.isEmpty(message) && getView() != null) {
            getView().showProgressDialog(message);
        }

        HttpClient.getInstance().commitRequestTask(request, new ResponseCallback() {
            @Override
            public void onResponse(final int statusCode, final String response, String statusMessage) {
                Logger.i("ServerOnResponse === code === " + statusCode + " === response === " + response + " === message === " + statusMessage);
                if (getView() != null && !TextUtils.isEmpty(message)) {
                    getView().dismissProgressDialog();
                }
                // Handles the body the same way as commitRequestWithDialog, but reports to the
                // attached view instead of a context.
                if (statusCode == successCode) {

                    try {
                        JSONObject responseJson = new JSONObject(response);
                        Logger.i("responseJson === " + responseJson);
                        int ret = responseJson.getInt("ret");
                        String msg = responseJson.getString("msg");
                        onRequestResult(request.getRequestID(), ret, msg, statusMessage);
                    } catch (JSONException e) {
                        Logger.e(e.getLocalizedMessage());
                        onRequestResult(request.getRequestID(), errorCode, response, statusMessage);
                    } catch (Exception e) {
                        Logger.e(e.getLocalizedMessage());
                    }

                } else {
                    if (getView() != null) {
                        // The toast text comes from the view's own context, so it needs a view
                        // that is still attached.
                        String errorTip = getView().getViewContext().getString(ResourceUtil.getStringId(getView().getViewContext(), "nto_shsdk_request_time_out_tip"));
                        getView().showToast(errorTip);
                    }
                }
            }

            @Override
            public void onFailure(final int statusCode, String errResponse, String statusMessage) {
                Logger.i("ServerOnResponse onFailure === code === " + statusCode + " === errorResponse === " + errResponse + " === message === " + statusMessage);
                // Subclasses get errorCode together with the error body, whether or not a view is
                // attached.
                onRequestResult(request.getRequestID(), errorCode, errResponse, statusMessage);
                if (getView() != null && !TextUtils.isEmpty(message)) {
                    getView().dismissProgressDialog();
                }
                if (getView() != null) {
                    String errorTip = getView().getViewContext().getString(ResourceUtil.getStringId(getView().getViewContext(), "nto_shsdk_request_time_out_tip"));
                    getView().showToast(errorTip);
                }
            }
        });
    }

    /**
     * No-op hook for subclasses. requestCode is the server's "ret", or errorCode when parsing or
     * the transport fails.
     */
    protected void onRequestResult(String requestId, int requestCode, String response, String errorMsg) {
    }

    public void showProgressDialog(Context mContext, String message) {
        // Any dialog still showing is closed first, so at most one progress dialog is on screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Each call builds and shows a new dialog with this context and message.
        progressDialog = null;
        if (progressDialog == null) {
            // The style and layout are looked up by resource name in mContext.
            progressDialog = new Dialog(mContext, ResourceUtil.getStyleId(mContext, "nto_sh_progress_dialog"));
            progressDialog.setContentView(ResourceUtil.getLayoutId(mContext, "nto_sh_dialog_progress"));
            // Only outside touches are blocked; the dialog's default cancelable setting is left
            // unchanged.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView mMessage = (TextView) progressDialog.findViewById(ResourceUtil.getId(mContext, "id_tv_loadingmsg"));
            mMessage.setText(message);
            progressDialog.show();
        }
    }

    /**
     * Closes only the dialog created by showProgressDialog, not one shown through the view.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
