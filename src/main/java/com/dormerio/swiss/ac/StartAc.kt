/*
 * Splash screen that, after a one-second pause, either opens HomeAc directly or first shows a
 * bottom popup asking the user to accept the services agreement and privacy policy. onCreate sets
 * an edge-to-edge light status bar, then starts a background thread that sleeps and checks a
 * stored boolean flag. If the flag is true, openHome opens HomeAc and finishes; if not,
 * showPrivacyPolicyPop shows the popup. Agreeing in the popup writes the flag before calling
 * openHome, so later launches skip the popup.
 */
package com.dormerio.swiss.ac

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.View
import android.widget.TextView
import com.dormerio.library.DebugUtils
import com.dormerio.swiss.R
import com.dormerio.swiss.mode.MyContent
import com.dormerio.swiss.utile.MyUtils
import com.dormerio.swiss.utile.SharedPreferencesManger
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

/**
 * 启动页面
 */
class StartAc : BaseAc() {
    private val TAG = "StartAc"
    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, which is why onCreate carries this
     * annotation.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the flag already holds false when the base onCreate
        // runs.
        isSetSkin = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_start)
        val decorView = window.decorView
        // The light flag draws dark status-bar icons, and LAYOUT_FULLSCREEN lets the layout extend
        // under the status bar.
        val status = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        decorView.systemUiVisibility = status
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = resources.getColor(R.color.white_colorMainText)
        }
        // The sleep runs off the main thread so the splash layout can still draw during the
        // one-second wait.
        Thread {
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // Defaults to false, so on a fresh install the popup is shown.
            if (SharedPreferencesManger.getBoolean(MyContent.KEY_FIRST_PERMISSION_APPLY_STATE_NEW, false)) {
                openHome()
            }else{
                showPrivacyPolicyPop()
            }
        }.start()
    }

    override fun shinChange(skin: String) {
        DebugUtils.Log(TAG, "SkinChange:$skin")
    }

    inner class RequestPermissionResult : GrantedResult() {
        /**
         * Any false result closes the splash; only true opens HomeAc before closing it.
         */
        override fun onResult(granted: Boolean) {
            if (!granted) {
                finish()
            } else {
                startActivity(Intent(this@StartAc, HomeAc::class.java))
                finish()
            }
        }

    }

    /**
     * Finishing right after starting HomeAc removes the splash from the back stack.
     */
    fun openHome() {
        startActivity(Intent(this@StartAc, HomeAc::class.java))
        finish()
    }

    override fun initView() {}

    private fun showPrivacyPolicyPop(){
        // Outside touches, back presses and dragging are all disabled, so the popup closes only
        // through the agree button.
        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .enableDrag(false)
            .asCustom(object : BottomPopupView(this@StartAc){
                override fun getImplLayoutId(): Int {
                    // Both layouts must contain the four view ids looked up in onCreate below.
                    return if(MyUtils.isZh(this@StartAc))R.layout.splash_bottom_pop_layout
                    else R.layout.splash_bottom_pop_layout_en
                }
                override fun onCreate() {
                    super.onCreate()
                    findViewById<TextView>(R.id.servicesAgreementTv).setOnClickListener{
                        val intent = Intent(this@StartAc, WebActivity::class.java)
                        intent.putExtra(MyContent.URL_TAG, MyContent.SERVICES_AGREEMENT_URL)
                        startActivity(intent)
                    }
                    findViewById<TextView>(R.id.privacyPolicyTv).setOnClickListener{
                        val intent = Intent(this@StartAc, WebActivity::class.java)
                        intent.putExtra(MyContent.URL_TAG, MyContent.PRIVACY_POLICY_URL)
                        startActivity(intent)
                    }
                    findViewById<TextView>(R.id.exitBt).setOnClickListener{
                        // Ends the process without writing the flag, so the popup appears again on
                        // the next launch.
                        System.exit(0)
                    }
                    findViewById<TextView>(R.id.agreeBt).setOnClickListener{
                        // The flag is stored before navigating, so it is kept even though this
                        // activity finishes right away.
                        SharedPreferencesManger.putBoolean(MyContent.KEY_FIRST_PERMISSION_APPLY_STATE_NEW,true)
                        dismiss()
                        openHome()
                    }
                }
            }).show()
    }
}
