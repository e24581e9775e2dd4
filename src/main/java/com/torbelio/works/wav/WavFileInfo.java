package com.torbelio.works.wav;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 *
 * 写wav文件信息类
 */

public class WavFileInfo {

    private File mFile;
    private int mSampleRate = 0;
    private int mChannels = 0;
    private RandomAccessFile writerFile;

    public WavFileInfo(File file, int sampleRate, int channels) throws IOException {
        mFile = file;
        mSampleRate = sampleRate;
        mChannels = channels;
        // Mode "rw" keeps existing bytes past what is written, so an older, longer file keeps its
        // tail beyond the last write.
        writerFile = new RandomAccessFile(mFile, "rw");
        // Header with a zero data size, so the file parses as empty until pause() or stop()
        // rewrites it.
        headByte = createWavHeader(0);
        writerFile.write(headByte, 0, headByte.length);//提前写入头信息
        fileSumFrameLen = headByte.length;
    }

    private long fileSumFrameLen = 0;//写入文件中的音频字节数 + 头信息字节数

    public synchronized void writer(byte[] b, int len) throws IOException {//写入音频帧
        // Writing stops once 1048576000 bytes (1000 MiB) have gone in, keeping the 32-bit size
        // fields in range; the check is before the write, so one last buffer may pass the limit.
        if(fileSumFrameLen > 1048576000) {//超过上限不再写入
            return;
        }
        // Seeking to the tracked end is needed because pause() and stop() leave the file pointer
        // just after the header.
        writerFile.seek(fileSumFrameLen);
        writerFile.write(b, 0, len);
        fileSumFrameLen += len;
    }

    public synchronized void writer(byte[] b) throws IOException {//写入音频帧
        if(fileSumFrameLen > 1048576000) return;
        writerFile.seek(fileSumFrameLen);
        writerFile.write(b, 0, b.length);
        fileSumFrameLen += b.length;
    }

    private byte[] headByte = null;

    public synchronized void pause() throws IOException {//暂停录音
        // Before the header is in, the header is left as it stands; past the cap the sizes still
        // fit their fields. fileSumFrameLen is 0 after colse(), so calls after closing do nothing.
        if(fileSumFrameLen < 44) return;//不足头信息长度时不更新
        // Data size is total bytes minus the 44-byte header; e.g. 44 + 88200 written gives data =
        // 88200 and RIFF size 88236.
        headByte = createWavHeader(fileSumFrameLen - headByte.length);//申请头字节并写入 写的是已录制的音频文件大小
        writerFile.seek(0);
        writerFile.write(headByte, 0, headByte.length);
    }

    public synchronized void stop() throws IOException {//录音结束
        if(fileSumFrameLen < 44) return;//不足头信息长度时不更新
        writerFile.seek(0);
        headByte = createWavHeader(fileSumFrameLen - headByte.length);//申请头字节并写入
        writerFile.write(headByte, 0, headByte.length);
        // Skipped when the early return fires, which only happens once the file is closed.
        colse();
    }

    private byte[] createWavHeader(long data) {//将长度转为byte[]
        // RIFF size is the whole file minus the 8-byte "RIFF"+size prefix: 44 - 8 = 36 plus data.
        long totalDataLen = data + 36;
        long longSampleRate = mSampleRate;
        // Assumes 16-bit samples; e.g. 44100 Hz stereo gives 44100*2*2 = 176400 bytes per second.
        long byteRate = mSampleRate * 2 * mChannels; //采样率 * 2字节 * 通道数

        byte[] header = new byte[44];
        header[0] = 'R';//RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte)(totalDataLen & 0xff);//file length
        header[5] = (byte)((totalDataLen >> 8) & 0xff);
        header[6] = (byte)((totalDataLen >> 16) & 0xff);
        header[7] = (byte)((totalDataLen >> 24) & 0xff);
        header[8] = 'W';//WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f';//'fmt ' chunk
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 16;//4 bytes: size of 'fmt ' chunk
        header[17] = 0;//0x10 0x00 0x00 0x00
        header[18] = 0;
        header[19] = 0;
        header[20] = 1;//format = 1
        header[21] = 0;//0x01 0x00
        // Only the low byte of the channel count is stored; header[23] is fixed to 0.
        header[22] = (byte)mChannels;//通道
        header[23] = 0;
        header[24] = (byte)(longSampleRate & 0xff);//采样率
        header[25] = (byte)((longSampleRate >> 8) & 0xff);
        header[26] = (byte)((longSampleRate >> 16) & 0xff);
        header[27] = (byte)((longSampleRate >> 24) & 0xff);
        header[28] = (byte)(byteRate & 0xff);//byte rate
        header[29] = (byte)((byteRate >> 8) & 0xff);
        header[30] = (byte)((byteRate >> 16) & 0xff);
        header[31] = (byte)((byteRate >> 24) & 0xff);
        header[32] = (byte)(2 * mChannels);//block align
        header[33] = 0;
        header[34] = 16;//16 single sample word length
        header[35] = 0;
        header[36] = 'd';//'data'
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte)(data & 0xff);
        header[41] = (byte)((data >> 8) & 0xff);
        header[42] = (byte)((data >> 16) & 0xff);
        header[43] = (byte)((data >> 24) & 0xff);
        return header;
    }

    public synchronized void colse() {
        if (null != writerFile) {
            try {
                writerFile.close();
                writerFile = null;//如果这个值为null表示录制结束
                fileSumFrameLen = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
