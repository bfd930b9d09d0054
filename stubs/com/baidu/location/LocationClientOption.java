// Stand-in for the Baidu location SDK's LocationClientOption: the settings a LocationClient runs with.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** GPS (when openGps) and network */
        Hight_Accuracy,
        /** network only */
        Battery_Saving,
        /** GPS only */
        Device_Sensors
    }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private int scanSpan;
    private boolean openGps;

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    // Taken and not used: fixes are passed on as Android reports them (WGS84), nothing is converted
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes; below 1000 fixes come as fast as the providers give them. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    // Taken and not used: there is no geocoding, the address fields of a BDLocation stay null
    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }
}
