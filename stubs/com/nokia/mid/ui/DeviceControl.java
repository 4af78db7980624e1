/*
 * Stand-in for the Nokia UI API's DeviceControl, a device API that no registry serves. This machine
 * has no vibra motor, so startVibra accepts the call and does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
    }
}
