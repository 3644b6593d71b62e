/*
 * Activity that shows a terms or policy page in a WebView. onCreate reads the "url" extra set by
 * RegistView, replaces the children of the ll_content container with the inflated web layout,
 * configures the WebView and loads the address.
 */
package deepsea.register;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import sdk.deepsea.base.BaseActivity;
import sdk.deepsea.base.BasePresenter;
import qs921.deepsea.util.ResourceUtil;

public class RegisterTermsWebView extends BaseActivity {

    private String url;
    private WebView webView;
    private WebSettings settings;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏右侧按钮
        getRightButton().setVisibility(View.INVISIBLE);

        // getExtras() returns null when the intent carries no extras, so this activity must be
        // started with the bundle.
        Bundle extras = getIntent().getExtras();
        url = extras.getString("url");
        LinearLayout contentLayout = (LinearLayout) this.findViewById(ResourceUtil.getId(this, "ll_content"));
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View webLayout = inflater.inflate(ResourceUtil.getLayoutId(this, "nto_sh_user_register_terms"), null);
        // Clearing first leaves the web layout as the container's only child.
        contentLayout.removeAllViews();
        //将上面的布局添加到整个视图中
        contentLayout.addView(webLayout);

        // Looked up after addView, because the WebView lives in the inflated layout.
        webView = (WebView) this.findViewById(ResourceUtil.getId(this, "wb_user_info"));
        settings = webView.getSettings();
        // 设置支持JS
        settings.setJavaScriptEnabled(true);
        // 允许WebView使用File协议
        settings.setAllowFileAccess(true);
        // Each opening fetches the page from the network instead of using a cached copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 不显示缩放控件
        settings.setBuiltInZoomControls(false);
        // 启用DOM存储
        settings.setDomStorageEnabled(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持多窗口
        settings.setSupportMultipleWindows(true);
        // 设置Web视图
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
