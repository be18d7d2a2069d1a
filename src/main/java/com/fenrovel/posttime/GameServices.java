/*
 * Holds the platform's online service, the one online game manager and the online state data in
 * static fields, so any class reaches them without passing them along. Until init runs, every
 * getter returns null. A later init call builds a new manager and new state data, which drops any
 * entered horse and any registered online horses.
 */
package com.fenrovel.posttime;

import com.fenrovel.posttime.online.OnlineService;
import com.fenrovel.posttime.online.OnlineStateData;
import com.fenrovel.posttime.online.PostTimeOnlineGameManager;

/**
 * The game's online services. Whatever starts the game hands in the platform's online service.
 */
public class GameServices {

    private static OnlineService onlineService = null;
    private static PostTimeOnlineGameManager postTimeOnlineGameManager = null;
    private static OnlineStateData onlineStateData = null;

    // starts the online game with no horse entered and no online race data
    public static void init(OnlineService service) {
        onlineService = service;
        postTimeOnlineGameManager = new PostTimeOnlineGameManager();
        onlineStateData = new OnlineStateData();
    }

    public static OnlineService getOnlineService() {
        return onlineService;
    }

    public static PostTimeOnlineGameManager getPostTimeOnlineGameManager() {
        return postTimeOnlineGameManager;
    }

    public static OnlineStateData getOnlineStateData() {
        return onlineStateData;
    }
}
