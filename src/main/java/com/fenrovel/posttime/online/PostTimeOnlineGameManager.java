/*
 * Holds the local player's horse for an online race. GameServices.init starts it empty, and a race
 * built for the online type includes this horse.
 */
package com.fenrovel.posttime.online;

import com.fenrovel.posttime.Horse;

public class PostTimeOnlineGameManager {

    // the horse the local player entered in the online race, null until one is entered
    private Horse serverPlayerHorseEntered = null;

    public Horse getServerPlayerHorseEntered() {
        return serverPlayerHorseEntered;
    }

    public void setServerPlayerHorseEntered(Horse horse) {
        serverPlayerHorseEntered = horse;
    }
}
