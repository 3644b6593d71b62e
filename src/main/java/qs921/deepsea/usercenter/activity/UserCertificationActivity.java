/*
 * Loads the url given in the starting intent's extras into a progress web view placed in the base
 * layout's content area. JavaScript, DOM storage, file access and multiple windows are enabled and
 * caching is turned off, so every load comes from the network. Downloads are not handled inside
 * the web view; their URL is handed to an ACTION_VIEW intent.
 */
package qs921.deepsea.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import qs921.deepsea.floatingView.view.ProgressWebView;
import qs921.deepsea.util.ResourceUtil;

public class UserCertificationActivity extends BaseUserActivity {

    private ProgressWebView webView;
    private WebSettings webSettings;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getRightButton().setVisibility(View.INVISIBLE);
        // The starting intent must carry extras containing a url string.
        url = getIntent().getExtras().getString("url");
        LinearLayout llContent = (LinearLayout) findViewById(ResourceUtil.getId(this, "ll_content"));
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(ResourceUtil.getLayoutId(this, "nto_sh_user_gift"), null);
        // The content area is emptied first, so it holds only the page layout added next.
        llContent.removeAllViews();
        llContent.addView(view);
        // Looked up after the add, so this id must exist in the inflated nto_sh_user_gift layout.
        webView = (ProgressWebView) findViewById(ResourceUtil.getId(this, "wb_user_info"));
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The download URL is opened by whatever app handles ACTION_VIEW for it.
                startActivity(intent);
            }
        });
        webView.loadUrl(url);
    }
}
