/*
 * Singleton that forwards PCM conversion with channel and bit-depth arguments, beamforming and
 * resampling to a DefaultNativeProcessor held as a CodecType, with a separate release call for
 * each operation. Every processing method returns an empty array when the processor field is null,
 * and otherwise returns the processor's result unchanged.
 */
package com.solvifen.swiss.provide;

import com.solvifen.swiss.jni.CodecType;
import com.solvifen.swiss.jni.DefaultNativeProcessor;

public class SWDataProcessManager {
    private CodecType iNative;

    public static SWDataProcessManager getInstance() {
        return InstanceHolder.instance;
    }

    private SWDataProcessManager() {
        iNative = new DefaultNativeProcessor();
    }

    /**
     * The holder class is initialized only on the first getInstance call, so the processor is
     * created lazily, and the JVM's class-initialization locking keeps it to one instance.
     */
    private static class InstanceHolder {
        private static final SWDataProcessManager instance = new SWDataProcessManager();
    }

    public byte[] conversion(byte[] stereoPcm, int channels, int bitDepth) {
        if (null == iNative)
            return new byte[0];
        return iNative.convert(stereoPcm, channels, bitDepth);
    }

    public byte[] beanformer(byte[] stereoPcm) {
        if (null == iNative)
            return new byte[0];
        return iNative.beamform(stereoPcm);
    }


    /**
     * 重采样
     *
     * @param input         源数据
     * @param inputRate     源数据采样率
     * @param outputRate    目标数据采样率
     * @param bytesPerFrame 采样格式
     */
    public byte[] resample(byte[] input, int inputRate, int outputRate, int bytesPerFrame) {
        if (null == iNative)
            return new byte[0];
        return iNative.resample(input, inputRate, outputRate, bytesPerFrame);
    }

    public void releaseConversion() {
        if (null != iNative)
            iNative.releaseConversion();
    }

    public void releaseBeamformer() {
        if (null != iNative)
            iNative.releaseBeamformer();
    }

    public void releaseResample() {
        if (null != iNative)
            iNative.releaseResample();
    }
}
