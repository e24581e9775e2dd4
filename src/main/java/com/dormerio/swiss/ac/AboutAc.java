/*
 * Shows an about screen whose version line reads the app name, then " V", then the installed
 * version name; the back icon, background and three text colours follow the current skin. BaseAc
 * fixes the order: setContentView in onCreate calls initView to bind the views, then the skin
 * observer calls shinChange, so every field is set before it is recoloured.
 */
package com.dormerio.swiss.ac;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerio.swiss.R;
import com.dormerio.swiss.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class AboutAc extends BaseAc {
    private LinearLayout ll_big;
    private ImageView iv_left;
    private TextView tv_title,tv_version;
    private TextView tv_content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_about);
    }

    @Override
    protected void shinChange(String skin) {
        SkinManager.setImageSource(this,iv_left,R.drawable.ic_back_black,R.drawable.ic_back_white);
        SkinManager.setBackgroundImage(AboutAc.this,ll_big,R.color.black_colorMainBg,R.color.white_colorMainBg);

        List<TextView> textViews = new ArrayList<TextView>();
        textViews.add(tv_title);
        textViews.add(tv_version);
        textViews.add(tv_content);
        SkinManager.setTextColor(this,textViews);
    }

    @Override
    protected void initView() {
        ll_big = $(R.id.ll_big);
        iv_left = $(R.id.iv_left);
        tv_title = $(R.id.tv_title);
        tv_content = $(R.id.tv_content);

        iv_left.setImageResource(R.drawable.ic_back_black);

        tv_title.setText(R.string.about_title);
        // tv_version is bound here, still before shinChange runs, so it is non-null when added to
        // the recolour list.
        tv_version = $(R.id.tv_version);
        tv_version.setText(AboutAc.this.getString(R.string.app_name)+" V"+getAppVersion());
    }


    public void clickLeft(View view){
        finish();
    }

    /**
     * Reads this app's own package info; any failure is printed and the empty string is returned,
     * so the line then ends in " V" with nothing after it.
     */
    private String getAppVersion(){
        String versionName = "";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
