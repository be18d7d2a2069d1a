/*
 * Static date fields that every "before the current race" comparison reads. They start at season
 * 1, week 1, race 1, and the setters store any value without checking it.
 */
package com.fenrovel.posttime;

/**
 * The game's current date, set by the game as it moves on. Preseason weeks run from -49 to 0 and
 * the season from 1 to 52, each week with races 1 to 10.
 */
public class Settings {

    private static int seasonNum = 1;
    private static int weekNum = 1;
    private static int raceNum = 1;

    public static int getSeasonNum() {
        return seasonNum;
    }

    public static void setSeasonNum(int newSeasonNum) {
        seasonNum = newSeasonNum;
    }

    public static int getWeekNum() {
        return weekNum;
    }

    public static void setWeekNum(int newWeekNum) {
        weekNum = newWeekNum;
    }

    public static int getRaceNum() {
        return raceNum;
    }

    public static void setRaceNum(int newRaceNum) {
        raceNum = newRaceNum;
    }
}
