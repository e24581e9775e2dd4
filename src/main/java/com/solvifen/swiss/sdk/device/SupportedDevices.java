/*
 * Singleton that holds the name DeviceController stores in its device-ready step and checks it
 * against fixed name lists, one for firmware upgrades and one per product code. Names are matched
 * exactly through List.contains, which compares with equals.
 */
package com.solvifen.swiss.sdk.device;

import com.solvifen.swiss.provide.utils.SWLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupportedDevices {
    private static List<String> dfuSupportedDevices = new ArrayList(4);
    private static SupportedDevices instance = new SupportedDevices();
    private static Map<Integer, List<String>> supportedByProduct = new HashMap(4);
    /**
     * Starts empty and is replaced on every device-ready step.
     */
    private String deviceName = "";

    static {
        dfuSupportedDevices.addAll(Arrays.asList(new String[]{"Globex K歌", "Initech Karaoke W800K", "Initech美音W800K"}));
        supportedByProduct.put(16, Arrays.asList(new String[]{"Acme SMIC", "Acme SOLO", "Globex K歌", "Initech美音W800K", "Initech Karaoke W800K"}));
        supportedByProduct.put(100, Arrays.asList(new String[]{"Acme SOLO", "Globex K歌", "Initech美音W800K", "Initech Karaoke W800K"}));
        supportedByProduct.put(101, Arrays.asList(new String[]{"Acme SOLO", "Globex K歌", "Initech美音W800K", "Initech Karaoke W800K"}));
        supportedByProduct.put(26, Arrays.asList(new String[]{"Acme SOLO", "Globex K歌", "Initech美音W800K", "Initech Karaoke W800K"}));
    }

    private SupportedDevices() {
    }

    public static SupportedDevices getInstance() {
        return instance;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Returns true only when the product code has a list and the current name is absent from it; a
     * code with no entry, such as 99, counts as supported. A null name is never in a list, so it
     * counts as unsupported.
     */
    protected boolean isUnsupported(int product) {
        boolean isNotSupport = supportedByProduct != null && !supportedByProduct.isEmpty() && supportedByProduct.containsKey(product) && !supportedByProduct.get(product).contains(this.deviceName);
        if (isNotSupport) {
            SWLog.i("the device does not support !");
        }
        return isNotSupport;
    }

    protected boolean isDfuUnsupported() {
        // Returns true, and logs, when the current name is absent from the upgrade list; the
        // guards make an empty or null list count as supported.
        boolean isNotSupport = dfuSupportedDevices != null && !dfuSupportedDevices.isEmpty() && !dfuSupportedDevices.contains(this.deviceName);
        if (isNotSupport) {
            SWLog.i("the device does not support DfuUpgrade !");
        }
        return isNotSupport;
    }
}
