/*
 * Shows a full-screen, focusable action sheet for one recorded media file, with share, rename,
 * delete and cancel, plus a second full-screen popup for typing a new name. The constructor
 * records the display size and builds the sheet. show() centres it on the host's decor view, so
 * the Context must be an Activity. Every action dismisses the sheet first and then works on the
 * path and name held in fileMode. A successful rename gives the hosting player activity a fresh
 * FileMode and restarts its player. For .wav recordings it also renames a matching cover image.
 */
package com.dormerio.swiss.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormerio.library.DebugUtils;
import com.dormerio.swiss.MyApp;
import com.dormerio.swiss.R;
import com.dormerio.swiss.ac.AudioPlayAc;
import com.dormerio.swiss.ac.VideoPlayAc;
import com.dormerio.swiss.mode.FileMode;
import com.dormerio.swiss.sabin.CommentUtils;
import com.dormerio.swiss.skin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyPop {
    private Context context;
    private PopupWindow popupWindow;
    private PopupWindow pop_rename;
    /**
     * Display size read once in the constructor; both popups are created at this full size, and
     * their inflated content sits inside.
     */
    private int width;
    private int height;
    private LinearLayout ll_big;
    private TextView tv_shared;
    private TextView tv_rename;
    private TextView tv_delete;
    private TextView tv_cancel;
    private TextInputEditText edt_name;
    private TextView rename_cancel;
    private TextView rename_ensure;
    private TextView tvRename;
    /**
     * Holds the file's original path and name; the rename handler and reNameAudioImage read the
     * old values from it after the file on disk has been renamed.
     */
    private FileMode fileMode;
    private LinearLayout renameBgLL;

    public MyPop(Context context, FileMode fileMode) {
        this.fileMode = fileMode;
        this.context = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        initPop();
    }

    private void initPop(){
        View layout = LayoutInflater.from(context).inflate(R.layout.pop_more,null);
        ll_big = layout.findViewById(R.id.ll_big);
        tv_shared = layout.findViewById(R.id.tv_shared);
        tv_rename = layout.findViewById(R.id.tv_rename);
        tv_delete = layout.findViewById(R.id.tv_delete);
        tv_cancel = layout.findViewById(R.id.tv_cancel);

        addClickListener();

        // Passing true makes the popup focusable so it receives touches and key events; with
        // outside touches disabled, only the sheet's own buttons close it.
        popupWindow = new PopupWindow(layout,width,height,true);
        popupWindow.setOutsideTouchable(false);
        //设置动画
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
    }

    /**
     * The cancel button and every TextView directly inside ll_big get the skin's text colour. Any
     * other child, such as a separator line, gets the line-colour background. The rounded
     * backgrounds are applied last.
     */
    public void setSkin(){
        List<TextView> textViews = new ArrayList<>();
        textViews.add(tv_cancel);
        for (int i=0;i<ll_big.getChildCount();i++){
            View view = ll_big.getChildAt(i);
            if (view instanceof TextView)
                textViews.add((TextView)view);
            else {
                SkinManager.setBackgroundImage(context,view,R.color.black_item_line,R.color.white);
            }
        }
        SkinManager.setTextColor(context,textViews);
        SkinManager.setBackgroundImage(context,tv_cancel,R.drawable.pop_cancel_bg_black,R.drawable.pop_cancel_bg_white);
        SkinManager.setBackgroundImage(context,ll_big, R.drawable.pop_radius_bg_black,R.drawable.pop_radius_bg_white);
    }

    /**
     * The Context is cast to Activity, so a MyPop built from a non-Activity context throws
     * ClassCastException here.
     */
    public void show(){
        Activity activity = (Activity) context;
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER,0,0);
    }
    public void dismiss(){
        popupWindow.dismiss();
    }

    private void addClickListener(){
        tv_shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before acting keeps the sheet from staying on screen under the share
                // chooser or the rename popup.
                MyPop.this.dismiss();
                shareContent(context,fileMode.getPath());
            }
        });
        tv_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPop.this.dismiss();
                showRename();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPop.this.dismiss();
                // The activity finishes only when the delete succeeds, since the file it is
                // showing is gone; on failure it stays open and a toast is shown.
                File file = new File(fileMode.getPath());
                if (file.delete())
                    ((Activity)context).finish();
                else
                    DebugUtils.showShorttimeToast(context,"Failure");
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPop.this.dismiss();
            }
        });
    }

    /**
     * Builds an ACTION_SEND intent that carries the file as a stream. Up to API 22 a plain file
     * Uri is used. Newer versions go through FileProvider with the package name as authority,
     * which needs a matching provider entry in the manifest.
     */
    private void shareContent(Context context, String path){
        Uri fileUri;
        if (Build.VERSION.SDK_INT <= 22)
            fileUri = Uri.fromFile(new File(path));
        else
            fileUri = FileProvider.getUriForFile(context, context.getPackageName(), new File(path));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

        // Any path containing .mp4 is shared as video/mp4, and every other file gets the WAV
        // audio type below.
        if (path.contains(".mp4"))
            shareIntent.setType("video/mp4");
        else
            shareIntent.setType("audio/x-wav");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
    }

    /**
     * Inflates a new rename popup on each call and fills it with the current name, cursor at the
     * end. It then skins the popup and shows it centred over the activity. The view fields
     * assigned here are replaced on every call. addRenameListener reads them, so it must run after
     * the lookups.
     */
    @SuppressLint("WrongConstant")
    public void showRename(){
        View layout = LayoutInflater.from(context).inflate(R.layout.pop_rename,null);
        renameBgLL = layout.findViewById(R.id.renameBg);
        edt_name = layout.findViewById(R.id.edt_name);
        rename_cancel = layout.findViewById(R.id.tv_cancel);
        rename_ensure = layout.findViewById(R.id.tv_ensure);
        tvRename = layout.findViewById(R.id.tv_rename);
        edt_name.setText(fileMode.getName());
        edt_name.setSelection(fileMode.getName().length());
        addRenameListener();
        List<TextView> textViewList = new ArrayList<>();
        textViewList.add(rename_cancel);
        textViewList.add(rename_ensure);
        textViewList.add(tvRename);
        SkinManager.setTextColor(context,textViewList);
        SkinManager.setEditTextHintColor(context,edt_name);
        SkinManager.setBackgroundImage(context,renameBgLL,R.drawable.pop_radius_bg_black,R.drawable.pop_radius_bg_white);
        pop_rename = new PopupWindow(layout,width,height,true);
        pop_rename.setOutsideTouchable(false);
        //软键盘不会挡着pop
        pop_rename.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        pop_rename.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置动画
        Activity activity = (Activity) context;
        pop_rename.setAnimationStyle(R.style.pop_anim_style);
        pop_rename.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER,0,0);
    }

    /**
     * On confirm, the new path keeps the folder and the extension and puts the trimmed input in
     * place of the name. For example, /a/rec1.wav with name rec1 and input take2 gives
     * /a/take2.wav.
     */
    private void addRenameListener(){
        rename_cancel.setOnClickListener(v -> pop_rename.dismiss());
        rename_ensure.setOnClickListener(v -> {
            pop_rename.dismiss();
            String newName = edt_name.getText().toString().trim();
            File oldFile = new File(fileMode.getPath());
            String newPath = new File(oldFile.getParent(), newName + oldFile.getName().substring(fileMode.getName().length())).getPath();
            boolean isRenameSuccess = oldFile.renameTo(new File(newPath));
            // The cover image is renamed only when the file itself was.
            if (isRenameSuccess)
                reNameAudioImage();
            // The new FileMode is built from the new path before the rename result is checked.
            FileMode newFileMode = CommentUtils.getFileMode(new File(newPath));
            if (isRenameSuccess){
                Activity activity = (Activity) context;
                // Any host that is not AudioPlayAc is cast to VideoPlayAc, so only these two
                // activities may host this popup.
                if (activity instanceof AudioPlayAc){
                    ((AudioPlayAc)activity).fileMode = newFileMode;
                    ((AudioPlayAc)activity).initMediaPlayer();
                }
                else {
                    ((VideoPlayAc)activity).fileMode = newFileMode;
                    ((VideoPlayAc)activity).initVideo();
                }
            }
            else
                DebugUtils.showShorttimeToast(context,"failure");
        });
    }

    /**
     * Only for .wav recordings: scans MyApp.audioImagePath for the first file named the old name
     * plus an extension. It gives that file the new name with the same extension, logs the result
     * and stops, leaving any later matches alone.
     */
    private void reNameAudioImage(){
        String path = fileMode.getPath();
        if (!path.contains(".wav"))
            return;
        File imageFolder = new File(MyApp.audioImagePath);
        File[] images = imageFolder.listFiles();
        for (File file:images){
            String fileName = file.getName();
            if (fileName.startsWith(fileMode.getName() + ".")){
                String newName = edt_name.getText().toString().trim();
                String newPath = new File(file.getParent(), newName + fileName.substring(fileMode.getName().length())).getPath();
                boolean isRenameSuccess = file.renameTo(new File(newPath));
                DebugUtils.Log("reNameAudioImage","isRenameSuccess:"+isRenameSuccess);
                return;
            }
        }
    }

}
