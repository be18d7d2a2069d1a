/*
 * Owns the one OnlineRaceData, created with this object and never replaced here.
 */
package com.fenrovel.posttime.online;

public class OnlineStateData {

    private OnlineRaceData onlineRaceData = new OnlineRaceData();

    public OnlineRaceData getOnlineRaceData() {
        return onlineRaceData;
    }
}
