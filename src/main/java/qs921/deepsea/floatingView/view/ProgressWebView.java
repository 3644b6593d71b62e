/*
 * Adds a horizontal ProgressBar at the WebView's top-left and a WebChromeClient that shows and
 * advances the bar while a page loads and hides it at 100.
 */
package qs921.deepsea.floatingView.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin horizontal progress bar along its top edge that follows page loading and
 * hides once the page is loaded.
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 3 dp converted to pixels and rounded; at density 2.75 this gives 8.25 + 0.5 = 8.75,
        // which truncates to 8 px.
        int barHeight = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
        // WebView extends AbsoluteLayout, so x 0 and y 0 pin the full-width bar to the top edge.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight, 0, 0));
        addView(progressBar);
        // A later setWebChromeClient call replaces this client, and after that the bar no longer
        // updates.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
