package com.torbelio.works.send;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文档分享
 */

public class FileSender {

    /**
     * These are used as intent MIME types, so a receiver filtering on audio or video can match.
     */
    public final static String SEND_TYPE_NONE = "*/*";   //任意类型
    public final static String SEND_TYPE_AUDIO = "audio/*";   // 声音
    public final static String SEND_TYPE_VIDEO = "video/*";   //影像

    /**
     *  分享单个文件
     * @param context
     * @param file
     */
    public static void sendFile(Context context, File file) {
        String path = file.getPath();
        String suffix = path.substring(path.lastIndexOf("."));
        String sendType="";
        if(suffix.equals(".wav")||suffix.equals(".aac")){
            sendType=SEND_TYPE_AUDIO;
        }else if(suffix.equals(".mp4")){
            sendType=SEND_TYPE_VIDEO;
        }else{
            sendType=SEND_TYPE_NONE;
        }
        Uri uri = uriOf(context, file);
        send(context, uri, sendType);
    }

    /**
     *  分享多个文件
     * @param context
     * @param fileList
     */
    public static void sendFile(Context context, List<File> fileList){
        // A null or empty list returns before any intent is built, so no chooser appears.
        if(fileList==null||fileList.isEmpty()){
            return ;
        }
        int count = fileList.size();
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        for (int i = 0; i < count; i++) {
            uriList.add(uriOf(context, fileList.get(i)));
        }

        String  sendType=SEND_TYPE_NONE;
        //当发送的文件数量为一时，判断文件类型，设置相应的Type
        if(1==count){
            String path=fileList.get(0).getPath();
            String suffix=path.substring(path.lastIndexOf("."));
            if(suffix.equals(".wav")||suffix.equals(".aac")){
                sendType=SEND_TYPE_AUDIO;
            }else if(suffix.equals(".mp4")){
                sendType=SEND_TYPE_VIDEO;
            }else{
                sendType=SEND_TYPE_NONE;
            }
            // A one-element list takes the single-file route, so the receiver gets ACTION_SEND
            // with a typed stream.
            send(context, uriList.get(0), sendType);
        }else{
            send(context,uriList,sendType);
        }
    }

    /** A content URI of the manifest's FileProvider, whose authority is the package name. */
    private static Uri uriOf(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName(), file);
    }

    /**
     *  发送函数
     * @param context
     * @param object
     * @param <T>
     */
    public static <T> void send(Context context,T object,String sendType){
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_TEXT, "Nordvale Share file.");
        // The object's runtime type picks the action. Any object that is neither a Uri nor an
        // ArrayList leaves the intent with no action and no stream.
        if (object instanceof Uri) {//单个文件
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, (Uri) object);
        } else if (object instanceof ArrayList) {//多个文件
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) object);
        }
        intent.setType(sendType);
        // This flag lets the app picked in the chooser read the FileProvider content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "send"));
    }

}
