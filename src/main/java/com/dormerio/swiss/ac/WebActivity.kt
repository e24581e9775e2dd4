/*
 * Shows a web page whose URL arrives in the intent extra under MyContent.URL_TAG. initView reads
 * that extra, binds the views, sets the title by checking the URL against the privacy policy URL,
 * configures the WebView and loads the page. It also wires clients that keep all navigation inside
 * this WebView and drive the progress bar. shinChange reapplies the skin-dependent back icon,
 * background colour and title colour through SkinManager. It reads views that initView assigns, so
 * it has to run after initView.
 */
package com.dormerio.swiss.ac

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dormerio.swiss.R
import com.dormerio.swiss.mode.MyContent
import com.dormerio.swiss.skin.SkinManager

class WebActivity : BaseAc()  {
    private lateinit var  llBg: LinearLayout
    private lateinit var  ivLeft: ImageView
    private lateinit var  tvTitle: TextView
    private lateinit var  webView: WebView
    private lateinit var  url: String
    private lateinit var  progressBar: ProgressBar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_manual)
    }

    /**
     * ivLeft, llBg and tvTitle are lateinit, so this throws if it is called before initView has
     * assigned them.
     */
    override fun shinChange(skin: String?) {
        SkinManager.setImageSource(this, ivLeft, R.drawable.ic_back_black, R.drawable.ic_back_white);
        SkinManager.setBackgroundImage(this, llBg,R.color.black_colorMainBg, R.color.white_colorMainBg)
        changeTextColor()
    }

    private fun changeTextColor(){
        val  textViews = ArrayList<TextView>()
        textViews.add(tvTitle)
        SkinManager.setTextColor(this, textViews)
    }

    override fun initView(){
        // The launching intent must carry the URL under URL_TAG. StartAc passes either the
        // services agreement URL or the privacy policy URL.
        url = intent.getStringExtra(MyContent.URL_TAG)
        llBg = findViewById<LinearLayout>(R.id.ll_bg);
        ivLeft = findViewById<ImageView>(R.id.iv_left);
        tvTitle = findViewById<TextView>(R.id.tv_title);
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progressBar)

        // Any URL other than the privacy policy URL gets the services-agreement title.
        tvTitle.setText(if(url== MyContent.PRIVACY_POLICY_URL) R.string.privacy_policy else R.string.services_agreement)
        ivLeft.setImageResource(R.drawable.ic_back_black)
        webView.setNetworkAvailable(true)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // 为true就可以与JavaScript代码交互。
        val webSettings: WebSettings = webView.settings
        webSettings.setJavaScriptEnabled(true)
        if (isNetworkConnected(this)) {
            //根据 cache-control决定是否从网络上取数据
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
        } else {
            // 没网，则优先从本地缓存获取，即离线加载
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        }
        webSettings.setSupportMultipleWindows(false)
        // 启用DOM存储
        webSettings.domStorageEnabled = true
        //启用应用缓存
        webSettings.setAppCacheEnabled(true)
        //加载url
        webView.loadUrl(url)
        // 保证通过webview内部打开url链接，而不是跳转到其他的webview或者浏览器
        webView.webViewClient = object : WebViewClient() {
            // Loading the URL in the same view and returning true keeps every followed link inside
            // this WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Hides the bar once the page finishes, even if no progress callback reported 100.
                progressBar.visibility = View.GONE
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // For example, progress 40 shows the bar filled to 40, and progress 100 hides it.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                } else {
                    progressBar.visibility = View.VISIBLE
                    progressBar.setProgress(newProgress)
                }
            }
        }
    }
    /**
     * Returns false when the context is null or there is no active network; otherwise it returns
     * whether the active network is available.
     */
    private fun isNetworkConnected(context: Context?): Boolean {
        context?.let {
            val mConnectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val mNetworkInfo = mConnectivityManager.activeNetworkInfo
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable
            }
        }
        return false
    }

    /**
     * Closes the page and returns to the activity that opened it.
     */
    fun clickLeft(view: View?) {
        finish()
    }

}
