package com.dormerio.swiss.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.solvifen.swiss.provide.SWDeviceManager;
import com.solvifen.swiss.provide.enums.RecordMode;

/**
 * The video player view of VideoPlayAc (layout ac_video). Playing sets the device's record mode
 * to DEVOCAL_OPEN and pausing restores it, whoever calls them: the screen or its MediaController.
 */
public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void start() {
        SWDeviceManager.getInstance().setRecordMode(RecordMode.DEVOCAL_OPEN);
        super.start();
    }

    @Override
    public void pause() {
        SWDeviceManager.getInstance().setRecordMode(RecordMode.REVERT);
        super.pause();
    }
}
