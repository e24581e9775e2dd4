/*
 * Lists the files found in the works directory and lets the user act on them: a tap opens a
 * PlayerDialog for the file, a long press hands it to FileSender, and the back view finishes the
 * activity. The list is read once in onCreate, after the views and adapter exist, and the same
 * List instance is given to the adapter and used to resolve click positions.
 */
package com.torbelio.works.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.torbelio.works.PathManager;
import com.torbelio.works.R;
import com.torbelio.works.send.FileSender;
import com.torbelio.works.wav.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 当前的所有作品
 */

public class WorksActivity extends Activity {
    private WorkAdapter adapter;
    private ListView lvFiles;
    private File audiofile = new File(PathManager.getWorksPath());
    private List<File> adapterList = new ArrayList<>();
    private Activity mActicty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audio_file);
        mActicty = this;
        initView();
        initData();
    }

    private void initView() {
        lvFiles = (ListView) findViewById(R.id.lv_files);
        adapter = new WorkAdapter(this);
        lvFiles.setAdapter(adapter);

        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter holds this same list, so the clicked position indexes it directly.
                String path = adapterList.get(position).getPath();
                play(path);//点击播放
            }
        });

        lvFiles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                File file = adapterList.get(position);
                FileSender.sendFile(mActicty, file);
                // Returning true consumes the long press so the ordinary click does not also fire.
                return true;
            }
        });

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        if (audiofile != null) {
            audiofile = new File(PathManager.getWorksPath());

        }
        FileUtil.createFileNew(audiofile);

        // May be null when the directory cannot be listed; the adapter then shows no rows.
        adapterList = loadAudioFileData();

        adapter.setData(adapterList);
    }

    public List<File> loadAudioFileData() {
        File[] files = audiofile.listFiles();
        Log.e("audiofile", audiofile.getAbsolutePath());
        // listFiles() returns null if the path is not a directory or cannot be read, hence the
        // permission hint.
        if (files == null) {
            Toast.makeText(mActicty, "请检查读写权限！", Toast.LENGTH_LONG).show();
            return null;
        }
        ArrayList<File> audioFiles = (ArrayList<File>) DateManager.deleteUnwantedFile(files);
        return DateManager.sortByModifiedAscending(audioFiles, 2);

    }

    /**
     * 点击播放
     *
     * @param playPath 要播放文件的路径
     */
    private void play(String playPath) {
        // Each tap builds a fresh dialog with its own service binding and receiver.
        new PlayerDialog(this, playPath).builder().show();
    }
}
