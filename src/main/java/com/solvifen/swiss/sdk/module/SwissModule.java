package com.solvifen.swiss.sdk.module;

import com.solvifen.swiss.sdk.module.headset.ConnectStateListener;

/**
 * This object is responsible for communicating with the hardware.
 * <pre>
 *     SwissModule module;
 *     {@link SwissModule#init(ConnectStateListener) module.init(ConnectStateListener listener)}
 * </pre>
 */
public interface SwissModule {

    /**
     * Initialize the bluetooth connection and noise suppression and create
     * a new instance of the {@link com.solvifen.swiss.sdk.module.headset.HeadsetSession} interface.
     *
     * @param listener The callback notified when the headset connection state changes.
     */
    void init(ConnectStateListener listener);

    /**
     * Create a new data packet and send to the hardware.
     *
     * @param key   The key that mapping the actual operation.
     * @param value The value will be send alone with key.
     * @param <T>   data type
     */
    <T> void setParameter(int key, T value);

    /**
     * Close the connection to the headset.
     */
    void disconnect();

    /**
     * The method for sending data that you've already build.
     *
     * @param bytes the bytes to the hardware.
     */
    void sendData(byte[] bytes);

    /**
     * Read a packet. When the native bridge is enabled its data is returned instead.
     *
     * @return the read bytes
     * @see #readProcessedData()
     */
    byte[] readData();

    /**
     * Read a packet from the headset, decode it and apply noise suppression.
     *
     * @return one decoded and noise suppressed packet
     * @see #readData()
     */
    byte[] readProcessedData();

    /**
     * Should the SDK initialize noise suppression.
     *
     * @param enable true initializes noise suppression, false does nothing.
     * @see com.solvifen.swiss.provide.noisesuppression.NoiseSuppressionManager
     */
    void enableNoiseSuppression(boolean enable);

    /**
     * Connect to the headset after a delay.
     * @param delay the delay before connecting
     */
    void scheduleConnect(long delay);
}
