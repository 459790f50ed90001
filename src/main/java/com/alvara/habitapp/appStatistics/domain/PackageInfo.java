package com.alvara.habitapp.appStatistics.domain;

/**
 * One app's time in the foreground over the counted day.
 */
public class PackageInfo {
    private String mPackageName;
    private long mUsedTime;

    public PackageInfo(String mPackageName, long mUsedTime) {
        this.mPackageName = mPackageName;
        this.mUsedTime = mUsedTime;
    }

    public String getmPackageName() {
        return mPackageName;
    }

    public long getmUsedTime() {
        return mUsedTime;
    }
}
