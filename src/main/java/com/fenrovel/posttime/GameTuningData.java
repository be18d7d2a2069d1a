/*
 * Constant figures that tune races and horses. Race reads the purse, entry-fee, winnings and
 * accessory figures, and JockeyManager reads the jockey count. setPurse and setEntryFee store
 * their results, so a changed figure reaches only races whose purse and fee are set afterwards.
 */
package com.fenrovel.posttime;

/**
 * Figures that tune the game's horses and races.
 */
public class GameTuningData {

    public static final float HORSE_MIN_RATING                          = 40.0f;
    public static final float HORSE_MAX_RATING                          = 80.0f;
    // divides RaceScheduleManager.NUM_PRESEASON_WEEKS, so the oldest horses run from week -49
    public static final int HORSE_MAX_AGE                               = 5;
    // compared with nextFloat(), so 0.1 is a chance of one in ten
    public static final float CHANCE_OF_UNSCHEDULED_HORSE_PCT           = 0.1f;
    /**
     * The daily jackpot race always fields exactly this many horses, no more and no fewer.
     */
    public static final int DAILY_JACKPOT_NUM_HORSES_IN_RACE            = 8;
    public static final int NUM_HIGHEST_RANKING_TRIPLE_THRONE_QUALIFIER = 10;
    public static final int NUM_JOCKEYS                                 = 24;
    // accessory 0 is none
    public static final int NUM_HORSE_ACCESSORIES                       = 6;

    // seasonal winnings a horse needs to enter a race
    public static final float STAKES_RACE_WINNINGS_REQUIREMENT          = 50000.0f;
    public static final float HIGH_STAKES_RACE_WINNINGS_REQUIREMENT     = 150000.0f;

    /**
     * With a skill rating of 60, a regular race pays 60 * 400 = 24000, a stakes race four times
     * that (96000) and a high-stakes race twenty times (480000).
     */
    public static final float PURSE_PER_SKILL_POINT                     = 400.0f;
    public static final float STAKES_RACE_PURSE_MULTIPLIER              = 4.0f;
    public static final float HIGH_STAKES_RACE_PURSE_MULTIPLIER         = 20.0f;
    /**
     * Two percent of the purse, so a purse of 24000 gives an entry fee of 480.
     */
    public static final float ENTRY_FEE_SHARE_OF_PURSE                  = 0.02f;
}
