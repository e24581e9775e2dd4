/*
 * Lists recorded files in two tabs in one RecyclerView. The audio tab reads from
 * PathManager.getWorksPath() and the video tab from MyApp.videoPath. isVideoShow holds the active
 * tab, so onResume reloads the same folder each time the screen returns. Each load lists the
 * folder, passes the files through DateManager for removal and sorting, then drops files of 10000
 * bytes or less before handing the list to the adapter.
 */
package com.dormerio.swiss.ac;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerio.library.DebugUtils;
import com.dormerio.swiss.MyApp;
import com.dormerio.swiss.R;
import com.dormerio.swiss.adapter.RecordListAdapter;
import com.dormerio.swiss.skin.SkinManager;
import com.torbelio.works.PathManager;
import com.torbelio.works.player.DateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordListAc extends BaseAc {

    private LinearLayout ll_big;
    private RecyclerView recyclerView;
    private ImageView iv_left;
    private TextView tv_title;
    private RecordListAdapter adapter;
    private TextView tv_audio;
    private TextView tv_video;
    private View v_audio;
    private View v_video;
    private String TAG = "RecordListAc";
    /**
     * Starts false, so the first onResume shows the audio tab.
     */
    private boolean isVideoShow = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_record_list);
    }

    @Override
    protected void shinChange(String skin) {
        SkinManager.setImageSource(this, iv_left, R.drawable.ic_back_black, R.drawable.ic_back_white);
        SkinManager.setBackgroundImage(this, ll_big, R.color.black_colorMainBg, R.color.white_colorMainBg);
        List<TextView> txats = new ArrayList<>();
        txats.add(tv_title);
        txats.add(tv_audio);
        txats.add(tv_video);
        SkinManager.setTextColor(this, txats);
        // Both tab underline views get the same pair of colours; only their visibility tells the
        // active tab apart.
        SkinManager.setBackgroundImage(this, v_audio, R.color.black_colorHintText, R.color.white_color_red);

        SkinManager.setBackgroundImage(this, v_video, R.color.black_colorHintText, R.color.white_color_red);

    }

    @Override
    protected void initView() {
        ll_big = $(R.id.ll_big);
        recyclerView = $(R.id.recyclerView);
        iv_left = $(R.id.iv_left);
        tv_title = $(R.id.tv_title);
        tv_audio = $(R.id.tv_audio);
        tv_video = $(R.id.tv_video);
        v_audio = $(R.id.v_audio);
        v_video = $(R.id.v_video);
        iv_left.setImageResource(R.drawable.ic_back_black);
        tv_title.setText(R.string.works_title);
        // The adapter starts with a null list; real data first arrives in onResume.
        adapter = new RecordListAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so files recorded while the screen was away appear. The list is
        // null when the folder cannot be listed, and that null goes straight to the adapter.
        List list;
        if (isVideoShow) {
            list = loadFileData(MyApp.videoPath);
        } else {
            list = loadFileData(PathManager.getWorksPath());
        }
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    public void clickLeft(View view) {
        finish();
    }

    public void clickAudio(View view) {
        isVideoShow = false;
        // INVISIBLE, unlike GONE, keeps the underline's space, so the tab row does not shift when
        // switching.
        v_audio.setVisibility(View.VISIBLE);
        v_video.setVisibility(View.INVISIBLE);
        String audioPath = PathManager.getWorksPath();
        DebugUtils.Log(TAG, "audioPath:" + audioPath);
        List<File> list = loadFileData(audioPath);
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        if (list == null) {
            DebugUtils.Log(TAG, "list ==null");
        } else {
            int size = list.size();
            DebugUtils.Log(TAG, "audio size:" + size);
        }
    }

    public void clickVideo(View view) {
        isVideoShow = true;
        v_audio.setVisibility(View.INVISIBLE);
        v_video.setVisibility(View.VISIBLE);
        // Switching tabs reloads from disk each time rather than caching the other tab's list.
        List list = loadFileData(MyApp.videoPath);
        adapter.setList(list);
        adapter.notifyDataSetChanged();

        if (list == null) {
            DebugUtils.Log(TAG, "video size:0");
        } else {
            DebugUtils.Log(TAG, "video size:" + list.size());
        }
    }

    /**
     * Returns null rather than an empty list when listing fails, so every caller must accept null.
     */
    public List<File> loadFileData(String localPath) {
        List<File> list;
        File file = new File(localPath);
        File[] files = file.listFiles();
        Log.e("audiofile", file.getAbsolutePath());
        // listFiles returns null when the path does not exist, is not a directory or cannot be
        // read. The early return also keeps filterList from ever receiving null.
        if (files == null) {
            return null;
        } else {
            list = DateManager.deleteUnwantedFile(files);
            // The cast requires deleteUnwantedFile to hand back an ArrayList at runtime.
            list = DateManager.sortByModifiedAscending((ArrayList) list, 2);
        }
        list = filterList(list);
        return list;
    }

    /**
     * Keeps files strictly larger than 10000 bytes, in their sorted order. For example, 10000
     * bytes is dropped and 10001 is kept; an empty input gives an empty list.
     */
    public List<File> filterList(List<File> oldList) {
        List<File> newList = new ArrayList<>();
        for (File file : oldList) {
            DebugUtils.Log(TAG, file.getName() + " length:" + file.length());
            if (file.length() > 10000) {
                newList.add(file);
            }
        }
        return newList;
    }
}
