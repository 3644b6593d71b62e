/*
 * Shows a title bar with back and close buttons and swaps a chosen layout into its content area,
 * optionally turning that content into an in-app browser. baseSetContentView must run after
 * onCreate has set the title layout, because both look up views from that layout. When a URL is
 * given, the web view field is set, and onKeyDown then steps back through page history before
 * leaving the screen.
 */
package qs921.deepsea.usercenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import qs921.deepsea.floatingView.view.ProgressWebView;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;

public class BaseUserActivity extends Activity implements View.OnClickListener {

    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView titleView;

    private ProgressWebView wvUserInfo;
    private WebSettings  webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, because Android rejects it
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, "nto_sh_common_title"));



            // Both buttons share this activity's onClick, so a subclass that overrides onClick can
            // handle the close button by its id.
            leftButton = (ImageButton) findViewById(ResourceUtil.getId(this,"ib_center_back"));
            rightButton = (ImageButton) findViewById(ResourceUtil.getId(this,"ib_center_close"));
            titleView = (TextView) findViewById(ResourceUtil.getId(this,"iv_center_title"));
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);

       }

    public void baseSetContentView(int contentViewId,String url){


      // With a null url the inflated layout is shown as it is. Otherwise the layout must contain a
      // ProgressWebView with id wb_user_info, and the page is loaded into it. Both paths remove
      // the previous content first, so repeated calls replace layouts rather than stack them.
      if(url == null){
          LinearLayout llContent = (LinearLayout) findViewById(ResourceUtil.getId(this,"ll_content"));
          LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
          View contentView = factory.inflate(contentViewId,null);
          llContent.removeAllViews();
          llContent.addView(contentView);

      }else{
          LinearLayout llContent = (LinearLayout) findViewById(ResourceUtil.getId(this,"ll_content"));
          LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
          View contentView = factory.inflate(contentViewId,null);
          llContent.removeAllViews();
          llContent.addView(contentView);

          wvUserInfo = (ProgressWebView)findViewById(ResourceUtil.getId(this,"wb_user_info"));

          webSettings = wvUserInfo.getSettings();
          webSettings.setAllowFileAccess(true);
          webSettings.setJavaScriptEnabled(true);
          webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
          webSettings.setBuiltInZoomControls(false);
          webSettings.setDomStorageEnabled(true);

          // 添加 WebViewClient
          wvUserInfo.setWebViewClient(new WebViewClient());

          // Downloads are not handled inside the web view; the link goes to whatever app handles
          // ACTION_VIEW for that URI.
          wvUserInfo.setDownloadListener(new DownloadListener(){
              @Override
              public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength){
                  Uri uri = Uri.parse(url);
                  Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                  startActivity(intent);
              }
          });
          // The session token from Constants is appended as a tokenid query parameter, so a url
          // ending in /info is loaded as /info?tokenid= followed by the token.
          wvUserInfo.loadUrl(url +"?tokenid="+Constants.tokenId);

      }

    }

    public ImageButton getLeftButton() {
        return leftButton;
    }

    public ImageButton getRightButton() {
        return rightButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == ResourceUtil.getId(this,"ib_center_back")){
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back presses are consumed only while the web view has history. Without a web view, as on
        // the null-url path, the default key handling runs.
        if (wvUserInfo != null && keyCode == KeyEvent.KEYCODE_BACK){
            if (wvUserInfo.canGoBack()){
                wvUserInfo.goBack();
                return true;
            }else{
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
