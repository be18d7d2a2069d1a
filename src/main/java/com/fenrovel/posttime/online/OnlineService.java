package com.fenrovel.posttime.online;

/**
 * The platform's online game service, handed to GameServices by whatever starts the game.
 */
public interface OnlineService {

    // the id of the player signed in on this device
    String getLocalPlayerId();
}
