/*
 * Shows the user manual in a WebView loaded from MyContent.MANUAL800K, with a progress bar while
 * it loads and skin-dependent colours for the header. initView binds the views, configures the
 * WebView and starts the load. The WebViewClient keeps link navigation inside this view and hides
 * the bar when a page finishes. The WebChromeClient shows and advances the bar during loading. The
 * cache mode depends on whether a network is available when the screen is set up.
 */
package com.dormerio.swiss.ac;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormerio.swiss.R;
import com.dormerio.swiss.mode.MyContent;
import com.dormerio.swiss.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class UserManualActivity extends BaseAc {

    private LinearLayout llBg;
    private ImageView ivLeft;
    private TextView tvTitle;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manual);
    }

    @Override
    protected void shinChange(String skin) {
        SkinManager.setImageSource(this, ivLeft, R.drawable.ic_back_black, R.drawable.ic_back_white);
        SkinManager.setBackgroundImage(this, llBg, R.color.black_colorMainBg, R.color.white_colorMainBg);

        changeTextColor();
    }

    /**
     * 界面文字颜色
     */
    private void changeTextColor(){
        List<TextView> textList = new ArrayList<>();
        textList.add(tvTitle);
        SkinManager.setTextColor(this, textList);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        llBg = findViewById(R.id.ll_bg);
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webView);
        tvTitle.setText(R.string.user_manual);
        // Starting icon only; shinChange sets the icon that matches the actual skin.
        ivLeft.setImageResource(R.drawable.ic_back_black);

        progressBar = this.findViewById(R.id.progressBar);

        webView.setNetworkAvailable(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // When online, normal cache rules apply. When offline, cached pages are used even if they
        // have expired, so a manual loaded before can still show.
        if (isNetworkConnected(this)){
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }else{
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webSettings.setSupportMultipleWindows(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);

        // 加载需要显示的网页
        webView.loadUrl(MyContent.MANUAL800K);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this same view and returning true stops the link from being
                // handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the bar even if the progress callback never reported 100.
                progressBar.setVisibility(View.GONE);
            }
        });
        // 设置Web视图
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Below 100 the bar is shown and advanced, and exactly 100 hides it.
                if (newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);

                }
            }
        });
    }

    /**
     * Returns false for a null context or when getActiveNetworkInfo returns null. Otherwise it
     * reports whether the active network is available, and false makes initView fall back to the
     * cache.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public void clickLeft(View view){
        this.finish();
    }
}
