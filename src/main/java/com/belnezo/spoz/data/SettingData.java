/*
 * Holds local app settings for exercise level, streaming video, offline video and imperial units.
 * The fields start as literals equal to the DEFAULT_ constants rather than being read from them,
 * so changing a constant does not change a new object's values.
 */
package com.belnezo.spoz.data;

import java.io.Serializable;

public class SettingData implements Serializable {

    public static final int DEFAULT_LEVEL = 0;
    public static final boolean DEFAULT_OFFLINE = true;
    public static final boolean DEFAULT_IMPERIAL_UNIT = false;
    public static final boolean DEFAULT_LIVE_VIDEO = false;

    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 串流影片
     */
    private boolean liveVideo;

    public boolean isLiveVideo() {
        return liveVideo;
    }

    public void setLiveVideo(boolean liveVideo) {
        this.liveVideo = liveVideo;
    }

    /**
     * 離線影片
     */
    private boolean isOffline = true;

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public boolean isOffline() {
        return isOffline;
    }

    /**
     * 英制或公制
     */
    private boolean isImperialUnit = false;

    public boolean isImperialUnit() {
        return isImperialUnit;
    }

    public void setImperialUnit(boolean imperialUnit) {
        isImperialUnit = imperialUnit;
    }
}
