/*
 * Lists recorded files in a RecyclerView, one row per File: each row shows a video or audio icon,
 * metadata from CommentUtils.getFileMode, and for .mp4 paths a frame loaded on a background
 * thread. A tap opens VideoPlayAc or AudioPlayAc with the row's FileMode, and a long press asks
 * for confirmation, then deletes the file and drops it from the list. The adapter keeps the first
 * parent's Context in a shared field that every holder uses for skin resources, starting screens
 * and UI-thread posts, so that Context must be an Activity.
 */
package com.dormerio.swiss.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerio.swiss.R;
import com.dormerio.swiss.ac.AudioPlayAc;
import com.dormerio.swiss.ac.VideoPlayAc;
import com.dormerio.swiss.mode.FileMode;
import com.dormerio.swiss.sabin.CommentUtils;
import com.dormerio.swiss.skin.SkinManager;
import com.dormerio.swiss.view.MyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/*
录音文件列表
 */
public class RecordListAdapter extends RecyclerView.Adapter<RecordListAdapter.MyHolder>
{
    /**
     * Never null: the constructor swaps null for an empty list and setList ignores null; confirmed
     * deletions remove entries from this same list.
     */
    private List<File> list;
    /**
     * Set on the first onCreateViewHolder call, before any holder is built, and reused by all
     * holders afterwards.
     */
    private Context context;

    public RecordListAdapter(List<File> list)
    {
        if (list == null) list = new ArrayList<>();
        this.list = list;
    }

    public List<File> getList()
    {
        return list;
    }

    /**
     * Swaps the backing list without notifying the RecyclerView, so the caller has to trigger a
     * refresh; a null argument keeps the current list.
     */
    public void setList(List<File> list)
    {
        if (list == null) return;
        this.list = list;
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (context == null) context = parent.getContext();
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_item, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position)
    {
        holder.setData(list.get(position));
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    /**
     * Holds one row; file and fileMode are replaced on every setData and read later by the click
     * handlers and the thumbnail callback.
     */
    class MyHolder extends BaseHolder
    {
        private LinearLayout ll_big;
        private ImageView iv_logo;
        private ImageView iv_video_pic;
        private TextView tv_title;
        private TextView tv_create;
        private TextView tv_time;
        private File file;
        private FileMode fileMode;

        public MyHolder(View view)
        {
            super(view);
            ll_big = view.findViewById(R.id.ll_big);
            iv_logo = view.findViewById(R.id.iv_logo);
            iv_video_pic = view.findViewById(R.id.iv_video_pic);
            tv_title = view.findViewById(R.id.tv_title);
            tv_create = view.findViewById(R.id.tv_create);
            tv_time = view.findViewById(R.id.tv_time);

            //皮肤设置
            SkinManager.setBackgroundImage(context, ll_big, R.drawable.list_item_bg_black, R.drawable.list_item_bg_white);
            // Each SkinManager call takes a black-skin and a white-skin value; tv_create and
            // tv_time use the hint colour for the black skin but the main text colour for the
            // white one.
            SkinManager.setSingleTextColor(context, tv_title, context.getResources().getColor(R.color.black_colorMainText), context.getResources().getColor(R.color.white_colorMainText));
            SkinManager.setSingleTextColor(context, tv_create, context.getResources().getColor(R.color.black_colorHintText), context.getResources().getColor(R.color.white_colorMainText));
            SkinManager.setSingleTextColor(context, tv_time, context.getResources().getColor(R.color.black_colorHintText), context.getResources().getColor(R.color.white_colorMainText));
        }

        @Override
        public void setData(Object data)
        {
            file = (File) data;
            // Any path containing .mp4, not only one ending in it, is treated as video; for
            // example rec.mp4.bak shows the video frame view.
            if (file.getPath().contains(".mp4"))
            {
                iv_video_pic.setVisibility(View.VISIBLE);
                // A recycled holder drops the earlier video's thumbnail until this one's arrives.
                iv_video_pic.setImageDrawable(null);
                SkinManager.setImageSource(context, iv_logo, R.mipmap.video_logo_black, R.mipmap.video_logo_white);
            } else
            {
                iv_video_pic.setVisibility(View.GONE);
                SkinManager.setImageSource(context, iv_logo, R.mipmap.audio_logo_black, R.mipmap.audio_logo_white);
            }
            fileMode = CommentUtils.getFileMode(file);
            // With no FileMode only the title is replaced, so tv_create and tv_time keep whatever
            // the recycled row showed, no thumbnail load starts, and taps do nothing.
            if (fileMode == null)
            {
                tv_title.setText(R.string.file_not_available);
                return;
            }
            // The thumbnail is loaded on every bind; a late bitmap meant for an earlier file is
            // dropped by setVideoImage.
            if (file.getPath().contains(".mp4")) setVideoImage(file.getPath(), iv_video_pic);
            tv_title.setText(fileMode.getName());
            tv_create.setText(fileMode.getCreateTime());
            tv_time.setText(fileMode.getTime());
        }

        //生成mp4的缩略图
        private void setVideoImage(final String path, final ImageView imageView)
        {
            // A new thread is started per bind; the result is posted back with runOnUiThread
            // because views may only be touched on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    // getVideoThumb may return null, which clears the image view. The bitmap is
                    // shown only if the holder still holds this file.
                    final Bitmap bitmap = getVideoThumb(path);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            if (path.equals(file.getPath()))
                                imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }).start();
        }

        //按路径解码图片并显示，现在用不到
        private void setImageByPath(final String path, final ImageView imageView)
        {
            new Thread(new Runnable() {

                @Override
                public void run()
                {
                    final Bitmap bm = BitmapFactory.decodeFile(path);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            imageView.setImageBitmap(bm);
                        }
                    });
                }
            }).start();
        }

        @Override
        protected void onClickListener(View view)
        {
            //把FileMode传给播放界面
            if (fileMode == null) return;
            // Chooses the player by whether the FileMode path contains .mp4; either intent carries
            // the whole FileMode as an extra.
            if (fileMode.getPath().indexOf(".mp4") != -1)
            {
                Intent intent = new Intent(context, VideoPlayAc.class);
                intent.putExtra("FileMode", fileMode);
                context.startActivity(intent);
            } else
            {
                Intent intent = new Intent(context, AudioPlayAc.class);
                intent.putExtra("FileMode", fileMode);
                context.startActivity(intent);
            }
        }

        @Override
        public void onLongClickListener(View v)
        {
            // Only a positive answer changes anything; the negative and dismiss callbacks are left
            // empty.
            MyDialog.shareInstance(R.string.file_delete_title, R.string.file_delete_message, true, new MyDialog.PositiveClickListener() {
                @Override
                public void onNegativeClick()
                {

                }

                @Override
                public void onPositiveClick()
                {
                    // The position is read when the user confirms, not when the press happened, so
                    // it reflects any list change made while the dialog was open.
                    int position = getAdapterPosition();
                    //删除文件
                    File file_delete = new File(file.getPath());
                    file_delete.delete();
                    //更新本地数据
                    list.remove(position);
                    // notifyDataSetChanged rebinds every row instead of animating a single
                    // removal.
                    notifyDataSetChanged();
                }

                @Override
                public void onDismiss()
                {
                }
            }).show(((Activity) context).getFragmentManager(), "file_delete");
        }

        /**
         * SneakyThrows lets checked exceptions from the retriever calls leave the method
         * undeclared; release runs in finally whether or not a frame was obtained.
         */
        @SneakyThrows
        public Bitmap getVideoThumb(String path)
        {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(path);
                // With no time argument the retriever picks a representative frame, or returns
                // null if it finds none.
                return media.getFrameAtTime();
            } finally {
                media.release();
            }
        }

        /**
         * Grabs a frame with ThumbnailUtils for the given kind, then fits it to width by height; a
         * null first frame is returned as null.
         */
        public Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind)
        {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind); //调用ThumbnailUtils类的静态方法createVideoThumbnail获取视频的截图；
            if (bitmap != null)
            {
                // OPTIONS_RECYCLE_INPUT recycles the full-size frame, so only the returned,
                // centre-cropped bitmap may be used afterwards.
                bitmap=ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT); //调用ThumbnailUtils类的静态方法extractThumbnail将原图片（即上方截取的图片）转化为指定大小；
            }
            return bitmap;
        }
    }
}
