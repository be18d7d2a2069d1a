/*
 * Orders race dates first by week and then by race number.
 */
package com.fenrovel.posttime.helpers;

import com.fenrovel.posttime.Settings;

public class DateTimeFormatHelper {

    /**
     * The comparison is strict: the current race itself is not before the current race. Week 3
     * race 10 is before week 4 race 1.
     */
    public static boolean isRaceBeforeCurrentGameRace(int weekNum, int raceNum) {
        return isRaceDateBeforeOtherDate(weekNum, raceNum, Settings.getWeekNum(), Settings.getRaceNum());
    }

    // races are numbered from 1, so race number 0 is no date and every race comes before it
    public static boolean isRaceDateBeforeOtherDate(int weekNum, int raceNum, int otherWeekNum, int otherRaceNum) {
        return otherRaceNum == 0 || weekNum < otherWeekNum || (weekNum == otherWeekNum && raceNum < otherRaceNum);
    }
}
