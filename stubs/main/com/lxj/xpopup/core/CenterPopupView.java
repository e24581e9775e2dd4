/*
 * Stand-in for XPopup's CenterPopupView (not served by any registry here): a popup shown in the
 * middle of the screen.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public abstract class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }
}
