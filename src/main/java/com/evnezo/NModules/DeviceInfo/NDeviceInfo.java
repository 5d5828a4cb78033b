/*
 * Reports facts about the host machine and operating system through an instance from the static
 * deviceInfo factory, with every query native. It covers OS identity and version strings, boolean
 * at-least-version checks for macOS and Windows releases, CPU architecture, model, core counts,
 * clock speed and load, and user and machine names. It also gives device identifiers and a serial,
 * along with string and dictionary summaries. Nothing is computed in Java.
 */
package com.evnezo.NModules.DeviceInfo;

import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class NDeviceInfo extends NObject {
    public NDeviceInfo(NObjectNonExistent obj) {
        super(obj);
    }

    public static native NDeviceInfo deviceInfo();

    /**
     * os and cpuArch return int codes; the readable forms come from osName, osString and
     * cpuArchString.
     */
    public native int os();

    public native int cpuArch();

    public native NString cpuArchString();

    public native NString osName();

    public native NString osEdition();

    public native NString osServicePack();

    public native NString osVersionString();

    /**
     * Each check names a minimum macOS release in its suffix, ascending from 10_6 to 10_12.
     */
    public native boolean isMacOSVersionEqualOrGreaterTo10_6();

    public native boolean isMacOSVersionEqualOrGreaterTo10_7();

    public native boolean isMacOSVersionEqualOrGreaterTo10_8();

    public native boolean isMacOSVersionEqualOrGreaterTo10_9();

    public native boolean isMacOSVersionEqualOrGreaterTo10_10();

    public native boolean isMacOSVersionEqualOrGreaterTo10_11();

    public native boolean isMacOSVersionEqualOrGreaterTo10_12();

    /**
     * The Windows checks follow the same pattern for XP, Vista, 7, 8 and 10.
     */
    public native boolean isWindowsVersionEqualOrGreaterToXP();

    public native boolean isWindowsVersionEqualOrGreaterToVista();

    public native boolean isWindowsVersionEqualOrGreaterTo7();

    public native boolean isWindowsVersionEqualOrGreaterTo8();

    public native boolean isWindowsVersionEqualOrGreaterTo10();

    public native NString machineName();

    public native NString deviceModelString();

    public native NString deviceUID();

    public native NString deviceUIDSoftware();

    public native NString deviceSerial();

    public native NString deviceInfoString();

    public native NString appVersionString();

    public native NDictionary deviceInfoDict();

    public native NString fullUsername();

    public native NString shortUsername();

    public native NString computerName();

    /**
     * Core counts come in three separately queried int forms, total, logical and physical.
     */
    public native int nCpuCores();

    public native int nCpuLogicalCores();

    public native int nCpuPhysicalCores();

    public native NString cpuModel();

    /**
     * Clock speed is an int in MHz, while the load below is a double percentage.
     */
    public native int nCpuClockSpeedMHz();

    public native double cpuLoadPercentage();

    public native boolean hasRDPServer();

    public native boolean isDWMCompositionEnabled();

    public native NString osString();

    public native NString osTag();
}
