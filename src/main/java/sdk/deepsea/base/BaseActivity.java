/*
 * Base screen for the SDK's activities. onCreate sets a shared title-bar layout, creates and
 * attaches the subclass presenter, wires the back buttons, then calls init. Subclasses place their
 * own layout in the content area with baseSetContentView. Given a URL, that method also sets up
 * the embedded WebView, exposes H5JsBridge to its pages and loads the URL with the token id. The
 * progress dialog, toasts and context serve the BaseView calls a presenter makes. Once a WebView
 * exists, the back key walks its history before closing the screen.
 */
package sdk.deepsea.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import qs921.deepsea.floatingView.view.ProgressWebView;
import qs921.deepsea.usercenter.activity.H5JsBridge;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.Logger;
import qs921.deepsea.util.ResourceUtil;

/**
 * V is the view interface the presenter talks to and T is the presenter. Subclasses are expected
 * to implement V, because onCreate hands this to the presenter cast to V.
 */
public abstract class BaseActivity<V extends BaseView, T extends BasePresenter<V>> extends Activity implements View.OnClickListener, BaseView {

    /**
     * Set only by baseSetContentView with a non-null url. onKeyDown treats null as having no web
     * page and falls back to the default key handling.
     */
    private ProgressWebView webView;
    private WebSettings webSettings;

    protected Dialog progressDialog; // 进度条

    protected T presenter; // 操作

    private TextView h5BackButton;

    private ImageButton leftButton;
    private ImageButton rightButton;

    public ImageButton getLeftButton() {
        return leftButton;
    }

    public ImageButton getRightButton() {
        return rightButton;
    }


    private TextView titleView;

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 实现无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 生成布局
        setContentView(ResourceUtil.getLayoutId(this, "nto_sh_common_title"));

        // 输出Activity类名
        Logger.i("LocalClassName:" + this.getClass().getName());

        // 获取任务操作
        presenter = createPresenter();
        // The presenter is attached before the views are bound and before init runs, so a
        // subclass's init can already use it.
        if (presenter != null) presenter.attachView((V) this);

        // These ids must exist in the nto_sh_common_title layout set above, and ResourceUtil looks
        // them up by name. A missing id makes findViewById return null, which then fails at
        // setOnClickListener.
        h5BackButton = (TextView) findViewById(ResourceUtil.getId(this,"ib_center_h5_goback"));
        leftButton = (ImageButton) findViewById(ResourceUtil.getId(this,"ib_center_back"));
        rightButton = (ImageButton) findViewById(ResourceUtil.getId(this,"ib_center_close"));
        titleView = (TextView) findViewById(ResourceUtil.getId(this, "iv_center_title"));

        h5BackButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);


        // 创建后初始化
        init();
    }


    /**
     * Inflates the subclass layout from getLayoutId into the ll_content container, replacing
     * whatever was there. A null url stops there. A non-null url also configures the WebView with
     * id wb_user_info, which must be part of that layout.
     */
    public void baseSetContentView(String url) {
        Logger.i("UserCenterActivity-url ========== "+url);

        if (url == null) {
            LinearLayout baseLayout  = (LinearLayout) findViewById(ResourceUtil.getId(this,"ll_content"));
            //用LayoutInflater得到布局文件对应的View 对象
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(getLayoutId(), null);

            // 清除原有布局
            baseLayout.removeAllViews();
            // 把我们新生成的布局加载到子布局容器里
            baseLayout.addView(view);
        } else {

            LinearLayout baseLayout  = (LinearLayout) findViewById(ResourceUtil.getId(this,"ll_content"));
            //用LayoutInflater得到布局文件对应的View 对象
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(getLayoutId(), null);

            // 清除原有布局
            baseLayout.removeAllViews();
            // 把我们新生成的布局加载到子布局容器里
            baseLayout.addView(view);

        // Looked up only after addView, so that the WebView from the freshly inflated layout is
        // found.
        webView =  (ProgressWebView) findViewById(ResourceUtil.getId(this, "wb_user_info"));

            webSettings = webView.getSettings();
            webSettings.setAllowFileAccess(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDomStorageEnabled(true);
            // Pages can call the H5JsBridge methods under the JavaScript name
            // shFloatViewJSFunction.
            webView.addJavascriptInterface(new H5JsBridge(this), "shFloatViewJSFunction");
            webView.setWebViewClient(new WebViewClient() {
                // 只在本页的站点内跳转，别的站点交给系统打开，不让它们调用shFloatViewJSFunction
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String link) {
                    // Compares hosts only. Returning false lets the WebView load a link on the
                    // same host as url. A link whose host differs goes to the system as
                    // ACTION_VIEW, and returning true keeps the WebView from loading it. If no app
                    // handles that intent, the error is only logged.
                    if (TextUtils.equals(Uri.parse(link).getHost(), Uri.parse(url).getHost())) {
                        return false;
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    } catch (ActivityNotFoundException e) {
                        Logger.e(e.getMessage());
                    }
                    return true;
                }
            });

        webView.setDownloadListener(new DownloadListener() {

            //交给系统打开下载链接
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });


            // The token id is joined with '&', so url is expected to carry a query string already.
            // For example, page?a=1 loads as page?a=1&tokenid= followed by Constants.tokenId.
            webView.loadUrl(url + "&tokenid=" + Constants.tokenId);
        }
    }

    /**
     * 加载布局
     *
     * @return 布局的id
     */
    protected abstract int getLayoutId();

    /**
     * 创建操作
     *
     * @return 被创建后的操作对象
     */
    protected abstract T createPresenter();

    /**
     * 创建后初始化
     */
    protected abstract void init();

    /**
     * Both the back and the H5 back button close the screen. The close button has this listener
     * too but no branch here, so a subclass must override onClick to act on it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "ib_center_back")) { // 返回
            finish();
        } else if (id == ResourceUtil.getId(this, "ib_center_h5_goback")) { // 返回
            finish();
        }
    }

    /**
     * Dismisses any showing progress dialog and builds a new one with the shared progress style,
     * layout and default loading text. It shows the dialog only when the activity is not
     * finishing, so no window is added to a screen on its way out.
     */
    @Override
    public void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
        if (progressDialog == null) {
            progressDialog = new Dialog(BaseActivity.this, ResourceUtil.getStyleId(BaseActivity.this, "nto_sh_progress_dialog"));
            progressDialog.setContentView(ResourceUtil.getLayoutId(BaseActivity.this, "nto_sh_dialog_progress"));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView mMsgView = (TextView) progressDialog.findViewById(ResourceUtil.getId(BaseActivity.this, "id_tv_loadingmsg"));
            mMsgView.setText(ResourceUtil.getStringId(BaseActivity.this, "nto_shsdk_loading"));
            if (!BaseActivity.this.isFinishing())
                progressDialog.show();
        }
    }

    /**
     * Same as showProgressDialog() but puts the caller's text in place of the default loading
     * string.
     */
    @Override
    public void showProgressDialog(String text) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
        if (progressDialog == null) {
            progressDialog = new Dialog(BaseActivity.this, ResourceUtil.getStyleId(BaseActivity.this, "nto_sh_progress_dialog"));
            progressDialog.setContentView(ResourceUtil.getLayoutId(BaseActivity.this, "nto_sh_dialog_progress"));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView mMsgView = (TextView) progressDialog.findViewById(ResourceUtil.getId(BaseActivity.this, "id_tv_loadingmsg"));
            mMsgView.setText(text);
            if (!BaseActivity.this.isFinishing())
                progressDialog.show();
        }
    }


    /**
     * 隐藏加载框
     */
    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * msg is a string resource name, not display text; it is resolved through ResourceUtil before
     * it is shown. A null or empty name shows nothing.
     */
    @Override
    public void showToastRes(String msg) {
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(this, this.getString(ResourceUtil.getStringId(this, msg)), Toast.LENGTH_SHORT).show();
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching lets the presenter drop its reference to this activity once the screen is
        // gone.
        if (presenter != null) presenter.detachView();
        // 通知GC垃圾回收
        System.gc();
    }


    /**
     * 处理WebView的返回键
     */
    @Override
    public boolean onKeyDown(
            int keyCode,
            KeyEvent event) {
        // On back with web history, the WebView goes back one page and the key is consumed. On
        // back with no history, the activity finishes. Other keys, and every key before a WebView
        // is set up, go to the default handling.
        if (webView != null) { // Check if the key event was the back button and if there's history
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_BACK) && !webView.canGoBack()) {
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
