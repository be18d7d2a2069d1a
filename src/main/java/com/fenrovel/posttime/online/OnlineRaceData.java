/*
 * Two maps keyed by horse id are always filled together by addPlayerHorse. Race falls back to the
 * horse map for ratings, and the player map tells whose horse is whose. Adding an id that is
 * already present replaces both its horse and its player.
 */
package com.fenrovel.posttime.online;

import com.fenrovel.posttime.Horse;

import java.util.HashMap;

/**
 * The horses that the players bring to an online race, each under the id of its player. Other
 * players' horses are not held by HorseManager, so races find their data here.
 */
public class OnlineRaceData {

    private HashMap<Integer, String> horseIdToPlayerIdMap = new HashMap<>();
    private HashMap<Integer, Horse> horseIdToHorseMap = new HashMap<>();
    // a match race holds only the players' horses
    private boolean matchRace = false;

    public void addPlayerHorse(String playerId, Horse horse) {
        horseIdToPlayerIdMap.put(horse.getId(), playerId);
        horseIdToHorseMap.put(horse.getId(), horse);
    }

    // null when no player brought the horse
    public String getPlayerIdFromHorseId(int horseId) {
        return horseIdToPlayerIdMap.get(horseId);
    }

    public Horse getHorse(int horseId) {
        return horseIdToHorseMap.get(horseId);
    }

    public boolean isMatchRace() {
        return matchRace;
    }

    /**
     * When this is set, an online race built by createRace holds only the players' horses.
     */
    public void setMatchRace(boolean isMatchRace) {
        matchRace = isMatchRace;
    }
}
