/*
 * Records one WAV file through WavFileInfo. The file goes in PathManager.getWorksPath() under a
 * generated name ending in .wav. init must run before any write. pause rewrites the header with
 * the sizes recorded so far, stop writes the final header and closes the file, and close shuts the
 * file without a final header rewrite. The name and path are still readable after stop or close.
 */
package com.torbelio.works.wav;

import com.torbelio.works.PathManager;

import java.io.File;
import java.io.IOException;

/**
 *
 * 写wav文件类
 */

public class WriteWavFile {

    private static final String TAG = "WriteWavFile";

    private int channelCount;
    private int sampleRate;
    private File file;//要写入的wav文件类
    private WavFileInfo writerFile;

    private String filePath;
    private String fileName;
    /**
     * Counts only bytes passed through write(datas, len). It is reset by init and close.
     */
    private long size;

    public WriteWavFile() {

    }

    /**
     * Each call creates a fresh file whose name is FileUtil.createFileName() plus ".wav", and
     * WavFileInfo writes a zero-size header at its start.
     */
    public void init(int sampleRate, int channelCount) throws IOException {//初始化
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.fileName = FileUtil.createFileName() + ".wav";
        file = new File(PathManager.getWorksPath() + fileName);
        FileUtil.createFileNew(file);
        writerFile = new WavFileInfo(file, sampleRate, channelCount);
        this.filePath = file.getPath();
        size = 0;
    }

    public long getFileSize() {
        return size;
    }

    /**
     * Once stop or close has nulled writerFile, writes are dropped until init runs again.
     */
    public void write(byte[] datas, int len) throws Exception {
        if (writerFile != null) {
            writerFile.writer(datas, len);
            size += len;
        }
    }

    public void write(byte[] datas) throws IOException {
        if (writerFile != null)
            writerFile.writer(datas);
    }

    public void pause() throws IOException {
        if (writerFile != null) {
            writerFile.pause();
        }
    }

    public void stop() throws IOException {
        if (writerFile != null) {
            // After the final header is written, nulling the writer makes later write, pause and
            // stop calls do nothing.
            writerFile.stop();
            writerFile = null;
        }
        if (file != null)
            file = null;
    }

    public void close() throws IOException {
        size = 0;
        if (writerFile != null) {
            // This only closes the file, so the header keeps the sizes from the last pause, or
            // zeros if pause never ran.
            writerFile.colse();
            writerFile = null;
        }
        if (file != null)
            file = null;
    }

    /**
     * Still returns the last init's path after stop or close, so the finished file can be found.
     */
    public String getfilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channelCount;
    }

    public int getAvgBitrateKbps() {
        return 0;
    }

    public String getFiletype() {
        return "WAV";
    }

    public String getMimetype() {
        return "audio/wav";
    }
}
