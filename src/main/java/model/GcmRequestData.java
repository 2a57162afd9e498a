package model;

import device.DeviceInfo;

/** Body of the device registration request; the request sender adds the app's own fields. */
public class GcmRequestData {
    public String os_version = DeviceInfo.getOsVersion();
    public String device_name = DeviceInfo.getDeviceName();
    public String date = DeviceInfo.getDateString();
}
