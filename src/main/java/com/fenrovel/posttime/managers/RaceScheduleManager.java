/*
 * Builds, stores and queries a yearly race schedule in which each week has RACES_PER_DAY numbered
 * races, all kept in static maps keyed by a "week race" string. generateInitialRaceSchedule fills
 * random fields from a given week to week WEEKS_PER_YEAR and writes them to a local text file.
 * readRaceSchedule is the only method here that fills the maps from that file; the lookup, update
 * and removal methods then read and change those maps, and resaveRaceSchedule writes them back.
 * The file starts with a line of unschedulable horse ids and a blank line, then each race's own
 * text. createRace and createRandomDailyJackpotRace build one-off races that are never put into
 * the maps or the file.
 */
package com.fenrovel.posttime.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.fenrovel.posttime.GameServices;
import com.fenrovel.posttime.GameTuningData;
import com.fenrovel.posttime.Horse;
import com.fenrovel.posttime.Player;
import com.fenrovel.posttime.Race;
import com.fenrovel.posttime.Settings;
import com.fenrovel.posttime.helpers.DateTimeFormatHelper;
import com.fenrovel.posttime.helpers.ExtraMathHelper;
import com.fenrovel.posttime.online.OnlineRaceData;
import com.fenrovel.posttime.util.RandHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so the maps and lists below are a single shared schedule for the whole
 * process.
 */
public class RaceScheduleManager {

    public static final int NUM_PRESEASON_WEEKS = 50;
    public static final int WEEKS_PER_YEAR = 52;
    /**
     * Also the number of races per week: race keys run from 1 to RACES_PER_DAY, and getRaceType
     * reserves the last number for stakes and named races.
     */
    public static final int RACES_PER_DAY = 10;
    /**
     * MIN_HORSES_PER_RACE and MAX_HORSES_PER_RACE are the field sizes for the first generated
     * week; getMinHorsesPerRace and getMaxHorsesPerRace lower both by two for each later week.
     */
    public static final int MIN_HORSES_PER_RACE = 6;
    public static final int MAX_HORSES_PER_RACE = 10;

    /**
     * Weeks of the six named races, each run as race RACES_PER_DAY of its week; getRaceType
     * matches on these exact values.
     */
    public static int WINNERS_CLASSIC_WEEK_NUM = 25;
    public static int LEADERS_CUP_WEEK_NUM = 30;
    public static int BRAND_NATIONAL_STAKES_WEEK_NUM = 35;
    public static int GRAND_DERBY_WEEK_NUM = 44;
    public static int CYPRESS_CUP_WEEK_NUM = 48;
    public static int BELLEFONTE_STAKES_WEEK_NUM = 52;

    /**
     * Fixed lengths for the named races, read by getRaceLength; every other race type gets a
     * random regular length.
     */
    private static Race.RaceLength RACE_LENGTH_WINNERS_CLASSIC            = Race.RaceLength.RACE_LENGTH_7F;
    private static Race.RaceLength RACE_LENGTH_LEADERS_CUP                = Race.RaceLength.RACE_LENGTH_7F;
    private static Race.RaceLength RACE_LENGTH_BRAND_NATIONAL_STAKES      = Race.RaceLength.RACE_LENGTH_8F;
    private static Race.RaceLength RACE_LENGTH_GRAND_DERBY                = Race.RaceLength.RACE_LENGTH_7F;
    private static Race.RaceLength RACE_LENGTH_CYPRESS_CUP                = Race.RaceLength.RACE_LENGTH_8F;
    private static Race.RaceLength RACE_LENGTH_BELLEFONTE_STAKES          = Race.RaceLength.RACE_LENGTH_85F;

    /**
     * How many weeks back, counting the race's own week, getUnscheduledHorses and
     * getScheduledHorses look; with 1 only the race's own week is checked.
     */
    private static int RACE_FREQUENCY_ALLOWED_IN_WEEKS              = 1;
    // number of weeks at the start of the first season whose races are capped at 9 horses
    private static int NON_FULL_WEEKS                               = 5;
    /**
     * In season 1, allowance races in weeks 1 through NUM_EASY_WEEKS get a top rating mapped from
     * the FIRST_WEEK value up to the LAST_WEEK value.
     */
    private static int NUM_EASY_WEEKS                               = 20;
    private static int MAX_EASY_WEEK_RATING_FIRST_WEEK              = 50;
    private static int MAX_EASY_WEEK_RATING_LAST_WEEK               = 70;
    /**
     * updateRaceSchedule tops up the current week plus this many weeks; getRaceType also only
     * makes plain stakes races in weeks after WEEKS_AHEAD_TO_SCHEDULE + 1.
     */
    private static int WEEKS_AHEAD_TO_SCHEDULE                      = 4;
    /**
     * The builder grows, so longer schedules still fit.
     */
    private static int RACE_SCHEDULE_STRING_INITIAL_CAPACITY        = 20000;
    /**
     * Resolved with Gdx.files.local, so the path is relative to the app's local storage.
     */
    private static String RACE_SCHEDULE_FILENAME                    = "game/race_schedule/raceschedule.sch";

    /**
     * Keyed by getRaceStringForMap, for example "14 3"; filled by readRaceSchedule from each
     * loaded race's horse ids and searched by findNextRaceDate.
     */
    private static HashMap<String, List<Integer>> raceToHorseIdListMap        = new HashMap<>();
    private static HashMap<String, List<Integer>> raceToJockeyIdListMap       = new HashMap<>();
    /**
     * Holds the Race objects themselves; most lookups and every schedule rewrite go through this
     * map.
     */
    private static HashMap<String, Race> raceStringToRaceHashMap              = new HashMap<>();
    /**
     * Number of races loaded for each week; getLastRaceOnWeek uses it as the number of the week's
     * final race.
     */
    private static HashMap<Integer, Integer> weekNumToNumRacesMap             = new HashMap<>();
    /**
     * Stays null until generateInitialRaceSchedule or readRaceSchedule (with a file present) sets
     * it, and resaveRaceSchedule and getHorsesToEnterInRace need it set.
     */
    private static List<Integer> unschedulableHorseIds = null;

    /**
     * Changed only through the three methods below.
     */
    private static int dailyJackpotRetryCount = 0;


    /**
     * Rebuilds the schedule file from the 1-based weekNum through WEEKS_PER_YEAR, with zero or
     * negative weeks used for preseason. It writes only to the file and leaves the maps alone, so
     * readRaceSchedule must run afterwards before the schedule can be queried. Horses come from a
     * shrinking pool so that a horse runs once until the pool runs short and is rebuilt.
     */
    public static void generateInitialRaceSchedule(int weekNum) {

        // build the race schedule from the given week until the end of the year
        unschedulableHorseIds = calculateUnschedulableHorseIds();

        List<Integer> filteredHorseIdList = null;
        // for preseason weeks only horses of a fitting age are used
        if (weekNum <= 0) {
            // Preseason pools hold only horses whose scaled age reaches this week; see
            // getAgeFrequencyOverallSortedHorseList.
            filteredHorseIdList = getAgeFrequencyOverallSortedHorseList(weekNum);
        } else {
            filteredHorseIdList = HorseManager.getOverallSortedHorseIdList();
        }
        // With unschedulable and player-owned horses taken out here and again whenever the pool is
        // rebuilt, generated races never draw them.
        filteredHorseIdList.removeAll(unschedulableHorseIds);
        filteredHorseIdList.removeAll(Player.getHorsesOwned());

        // remove schedule file if already exists
        FileHandle file = Gdx.files.local(RACE_SCHEDULE_FILENAME);
        // Removes any earlier schedule before this one is written.
        file.delete();

        StringBuilder raceScheduleSB = new StringBuilder(RACE_SCHEDULE_STRING_INITIAL_CAPACITY);

        // write horses that we won't schedule to start of list
        for(int i = 0; i < unschedulableHorseIds.size(); i++) {
            raceScheduleSB.append(unschedulableHorseIds.get(i));
            raceScheduleSB.append(i < unschedulableHorseIds.size()-1 ? " " : "");
        }
        // The blank line is required: readRaceSchedule skips exactly the two characters after the
        // first newline index.
        raceScheduleSB.append("\n\n");

        // week loop
        for (int week = weekNum-1; week < WEEKS_PER_YEAR; week++) {
            int totalRacesDay = 0;
            for (int day = 0; day < RACES_PER_DAY; day++) {
                if (getRaceType(week+1, week+1) != Race.RaceType.RACE_TYPE_INVALID) {
                    totalRacesDay++;
                }
            }
            // for each race on the given day; getRaceType never returns RACE_TYPE_INVALID, so
            // totalRacesDay always equals RACES_PER_DAY
            for (int raceNum = 0; raceNum < totalRacesDay; ) {
                // Incremented before use so races are numbered from 1, and the continue below
                // still moves to the next number.
                raceNum++;

                Race.RaceType raceType = getRaceType(week+1, raceNum);

                if (raceType == Race.RaceType.RACE_TYPE_INVALID) {
                    continue;
                }

                // get min and max horses for this race and pick a random number out of these
                int weekOffset = week - weekNum + 1;
                int numHorsesMin = getMinHorsesPerRace( weekOffset );
                int numHorsesMax = getMaxHorsesPerRace( weekOffset );
                // nextInt(max - min + 1) makes the range inclusive: at offset 0 this is 6 +
                // nextInt(5), giving 6 to 10 horses; at offset 1 it gives 4 to 8; from offset 5 on
                // both bounds are 0, so the race is written with no horses.
                int numHorses = numHorsesMin + RandHelper.getRand().nextInt(numHorsesMax - numHorsesMin + 1);
                // early weeks of the first season cap the field at 9 horses
                if (isNonFullWeek(week+1)) {
                    numHorses = Math.min(numHorses, 9);
                }

                // When the pool can't cover the field, it is rebuilt in full for this week, so
                // from here on horses may appear again in later races.
                if (numHorses > filteredHorseIdList.size()) {
                    // reset our filteredHorseIdList
                    if (week+1 <= 0) {
                        filteredHorseIdList = getAgeFrequencyOverallSortedHorseList(week+1);
                    } else {
                        filteredHorseIdList = HorseManager.getOverallSortedHorseIdList();
                    }
                    filteredHorseIdList.removeAll(unschedulableHorseIds);
                    filteredHorseIdList.removeAll(Player.getHorsesOwned());
                }

                Race.RaceLength raceLength = getRaceLength(raceType);
                List<Integer> jockeyIdList = JockeyManager.getAllJockeysById();
                // The rating is drawn once per race and decides which horses
                // getRandomHorsesToEnterInRace looks at first.
                int skillRating = getOverallSkillOfRaceBasedOnRaceType(week+1, raceType);
                List<Integer> horseIdList = getRandomHorsesToEnterInRace(week+1, numHorses, skillRating, raceType, filteredHorseIdList);
                // enter and save horse and jockeyId randomly into each slot
                List<Integer> jockeyIdListForRace = getRandomJockeysToEnterInThisRace(numHorses, jockeyIdList);
                // remove all of the horses from the filteredHorseIdList
                filteredHorseIdList.removeAll(horseIdList);

                // Week and race numbers are 1-based here, matching the keys readRaceSchedule
                // builds from them.
                Race race = new Race( week+1, raceNum, skillRating, raceType, raceLength );
                for( int i = 0; i < numHorses; i++ ) {
                    race.enterHorse( horseIdList.get(i), jockeyIdListForRace.get(i) );
                }

                // The race appends its own text, which readRaceSchedule later parses back with
                // loadRaceFromStringBuffer.
                raceScheduleSB = race.appendRaceToFileString( raceScheduleSB );
            }
        }

        // write out the new RaceSchedule to a file
        file.writeString(raceScheduleSB.toString(), false);
    }


    /**
     * Builds a single race for online play that is never stored in the schedule maps or file.
     * Entries go in a fixed order: the local player's horse if one is entered, then every online
     * horse, then random horses up to numHorses unless it is a match race. If the player and
     * online horses already reach numHorses, the random fill adds nothing. Race number 11 lies
     * outside the 1..RACES_PER_DAY range used for schedule keys.
     */
    public static Race createRace( Race.RaceType raceType, Race.RaceLength raceLength, int numHorses, List<Horse> onlineUserGeneratedHorses ) {

        // nextInt(MAX - MIN) gives MIN up to one below MAX; with MIN 40 and MAX 100 the rating
        // would be 40 to 99.
        int overallSkill = (int)GameTuningData.HORSE_MIN_RATING + RandHelper.getRand().nextInt((int)(GameTuningData.HORSE_MAX_RATING - GameTuningData.HORSE_MIN_RATING));

        Race race = new Race( Settings.getWeekNum(), 11, overallSkill, raceType, raceLength );

        // Owned horses are removed so the random fill can't pick them.
        List<Integer> filteredHorseIdList = HorseManager.getOverallSortedHorseIdList();
        // remove user horses, they are entered separately
        filteredHorseIdList.removeAll(Player.getHorsesOwned());
        List<Integer> jockeyIdList = JockeyManager.getAllJockeysById();

        int numOnlineHorses = 0;
        if( onlineUserGeneratedHorses != null ) {
            numOnlineHorses = onlineUserGeneratedHorses.size();
        }
        // add the player horse before adding any random horses
        Horse playerHorse = GameServices.getPostTimeOnlineGameManager().getServerPlayerHorseEntered();
        // The jockey is drawn and removed before the ownership check, so it leaves the pool
        // whether or not the player horse goes in.
        int randomJockeyIndex = RandHelper.getRand().nextInt(jockeyIdList.size());
        int jockeyId = jockeyIdList.get(randomJockeyIndex);
        jockeyIdList.remove(randomJockeyIndex);
        int playerHorseNum = 0;
        // Needs both an owned horse and a horse reported as entered by the online game manager.
        if( !Player.getHorsesOwned().isEmpty() && playerHorse != null ) {
            int horseId = playerHorse.getId();
            race.enterHorse( horseId, jockeyId );
            playerHorseNum = 1;
            String thisPlayerId = GameServices.getOnlineService().getLocalPlayerId();
            // Registers the local player's id with the entered horse in the shared online race
            // data.
            GameServices.getOnlineStateData().getOnlineRaceData().addPlayerHorse(thisPlayerId, HorseManager.getHorse(horseId));
        }
        // add the online horses
        for(int i = 0; i < numOnlineHorses; i++ ) {
            Horse onlineHorse = onlineUserGeneratedHorses.get(i);
            int horseId = onlineHorse.getId();
            // each online horse gets its own jockey, kept out of the random fill
            randomJockeyIndex = RandHelper.getRand().nextInt(jockeyIdList.size());
            race.enterHorse( horseId, jockeyIdList.get(randomJockeyIndex) );
            jockeyIdList.remove(randomJockeyIndex);
            OnlineRaceData onlineRaceData = GameServices.getOnlineStateData().getOnlineRaceData();
            // The owner is found through the online race data's horse-to-player lookup.
            onlineRaceData.addPlayerHorse(onlineRaceData.getPlayerIdFromHorseId(horseId), onlineHorse);
        }


        // A match race keeps only the player and online horses.
        if( !GameServices.getOnlineStateData().getOnlineRaceData().isMatchRace() ) {
            int totalNumHorses = numOnlineHorses + playerHorseNum;

            // fill the rest of the race with random horses
            for(int i = 0; i < numHorses - totalNumHorses; i++ ) {
                // Picked horses and jockeys are removed so none appears twice; both lists must
                // hold enough entries for the remaining slots.
                int randomHorseIndex = RandHelper.getRand().nextInt(filteredHorseIdList.size());
                randomJockeyIndex = RandHelper.getRand().nextInt(jockeyIdList.size());
                race.enterHorse( filteredHorseIdList.get(randomHorseIndex), jockeyIdList.get(randomJockeyIndex) );
                filteredHorseIdList.remove(randomHorseIndex);
                jockeyIdList.remove(randomJockeyIndex);
            }
        }

        // These run after all entries are in, so they work on the final field; post positions are
        // shuffled last.
        race.setPurse();
        race.setEntryFee();
        race.updateOdds();
        race.assignHorseAccessories();
        race.randomizePostPositionOrder();

        return race;
    }


    /**
     * Builds a stretch-length daily jackpot race with
     * GameTuningData.DAILY_JACKPOT_NUM_HORSES_IN_RACE random horses and distinct jockeys, using
     * the same rating draw as createRace. Unlike createRace it enters no player or online horses
     * and leaves post positions in entry order.
     */
    public static Race createRandomDailyJackpotRace() {
        int overallSkill = (int)GameTuningData.HORSE_MIN_RATING + RandHelper.getRand().nextInt((int)(GameTuningData.HORSE_MAX_RATING - GameTuningData.HORSE_MIN_RATING));

        Race race = new Race( Settings.getWeekNum(), 11, overallSkill, Race.RaceType.RACE_TYPE_DAILY_JACKPOT, Race.RaceLength.RACE_LENGTH_STRETCH );
        // sortedhorseidlist is overall rating
        List<Integer> filteredHorseIdList = HorseManager.getOverallSortedHorseIdList();
        // remove user horses
        filteredHorseIdList.removeAll(Player.getHorsesOwned());

        List<Integer> jockeyIdList = JockeyManager.getAllJockeysById();

        // Each pick is removed from both lists, so horses and jockeys are distinct; both lists
        // must hold at least the jackpot field size.
        for(int i = 0; i < GameTuningData.DAILY_JACKPOT_NUM_HORSES_IN_RACE; i++ ) {
            int randomHorseIndex = RandHelper.getRand().nextInt(filteredHorseIdList.size());
            int randomJockeyIndex = RandHelper.getRand().nextInt(jockeyIdList.size());
            race.enterHorse( filteredHorseIdList.get(randomHorseIndex), jockeyIdList.get(randomJockeyIndex) );
            filteredHorseIdList.remove(randomHorseIndex);
            jockeyIdList.remove(randomJockeyIndex);
        }

        race.setPurse();
        race.setEntryFee();
        race.updateOdds();
        race.assignHorseAccessories();

        return race;
    }


    /**
     * The retry counter has no limit here; callers read it with getDailyJackpotRetryCount and
     * clear it with resetDailyJackpotRetryCount.
     */
    public static void incrementDailyJackpotRetryCount() {
        dailyJackpotRetryCount++;
    }


    public static int getDailyJackpotRetryCount() {
        return dailyJackpotRetryCount;
    }


    public static void resetDailyJackpotRetryCount() {
        dailyJackpotRetryCount = 0;
    }


    /**
     * Returns horse ids in the overall-sorted order, keeping only horses whose scaled age reaches
     * weekNum. For any weekNum above 0 the result is an empty list, so callers use it only for
     * preseason weeks.
     */
    private static List<Integer> getAgeFrequencyOverallSortedHorseList(int weekNum) {
        List<Horse> horseList = HorseManager.getOverallSortedHorseList();
        List<Integer> horseIdList = new ArrayList<Integer>();
        List<Horse> filteredHorseList = new ArrayList<Horse>();
        // for preseason weeks, only keep horses whose scaled age reaches the given week
        if (weekNum <= 0) {
            for(int i = 0; i < horseList.size(); i++ ) {
                // scale the horse age to the preseason weeks
                if( -horseList.get(i).getAge()*(NUM_PRESEASON_WEEKS/GameTuningData.HORSE_MAX_AGE) <= weekNum) {
                    filteredHorseList.add(horseList.get(i));
                }
            }
            for (int i = 0; i < filteredHorseList.size(); i++) {
                horseIdList.add(filteredHorseList.get(i).getId());
            }
        }
        return horseIdList;
    }


    /**
     * Adds horses and jockeys to every race from the current week through WEEKS_AHEAD_TO_SCHEDULE
     * weeks ahead, capped at WEEKS_PER_YEAR, then rewrites the file. Every race slot in that range
     * must be loaded. Each week is filled from its last race down to race 1, so the stakes or
     * named race in the last slot picks first. Horses it takes are then in that week's schedule,
     * and getUnscheduledHorses removes them for the earlier races.
     */
    public static void updateRaceSchedule() {
        int week_num = Settings.getWeekNum();
        int last_week_num = week_num + WEEKS_AHEAD_TO_SCHEDULE;
        if (last_week_num > WEEKS_PER_YEAR) {
            last_week_num = WEEKS_PER_YEAR;
        }

        for (int i = week_num - 1; i < last_week_num; i++) {
           for (int j = RACES_PER_DAY - 1 ; j >= 0 ; j--) {
               String raceKey = getRaceStringForMap(i + 1, j + 1);
               Race race = raceStringToRaceHashMap.get(raceKey);
               List<Integer> horseIds = getHorsesToEnterInRace(race);
               // Asks for exactly as many jockeys as horses came back, which can be fewer than the
               // free slots.
               List<Integer> jockeyIds = getJockeysToEnterInRace(race, horseIds.size());
               for (int k = 0; k < horseIds.size(); k++) {
                   race.enterHorse(horseIds.get(k), jockeyIds.get(k));
               }
           }
        }
        resaveRaceSchedule();
    }

    /**
     * Replaces all map contents with the saved schedule; if the file is missing the maps stay
     * empty and unschedulableHorseIds keeps its old value. The file must contain a newline after
     * the header line. Within each week, races must appear in ascending order starting at race 1,
     * because the per-week count restarts only when race 1 is read.
     */
    public static void readRaceSchedule() {
        FileHandle gameData = Gdx.files.local(RACE_SCHEDULE_FILENAME);
        // clear old map here!!
        raceToHorseIdListMap.clear();
        raceToJockeyIdListMap.clear();
        raceStringToRaceHashMap.clear();
        weekNumToNumRacesMap.clear();
        if( gameData.exists() ) {
            String gameString = gameData.readString();
            int numRacesWeek = 0;
            int nextDelim = gameString.indexOf("\n");
            // read in unschedulable horses and store them
            String horseIdsLine = gameString.substring(0,nextDelim);
            String[] horseIdsSplit = horseIdsLine.split(" ");
            unschedulableHorseIds = new ArrayList<>();
            for(int k = 0; k < horseIdsSplit.length; k++) {
                if( !horseIdsSplit[k].isEmpty() ) {
                    unschedulableHorseIds.add(Integer.parseInt(horseIdsSplit[k]));
                }
            }

            // cut off everything up until second line break, as we have read the horseIds line into the list
            gameString = gameString.substring(nextDelim+1+1);

            while( gameString.length() > 0 ) {
                Race race = new Race();
                // The race consumes its own text and returns the rest, so the loop ends once
                // everything is parsed.
                gameString = race.loadRaceFromStringBuffer( gameString );
                // put the race into the map with its index as a string
                int weekNum = race.getWeekNum();
                int raceNum = race.getRaceNum();
                // For races 1 to 10 of week 7 the counter goes 1, 2, ... 10, leaving week 7 mapped
                // to 10.
                if( raceNum == 1 ) {
                    numRacesWeek = 1;
                } else {
                    numRacesWeek++;
                }
                String raceString = getRaceStringForMap( weekNum, raceNum );
                raceStringToRaceHashMap.put(raceString,race);
                // map horseIds and jockeyIds to key
                List<Integer> horseIdList = race.getHorseIds();
                raceToHorseIdListMap.put(raceString, horseIdList);
                List<Integer> jockeyIdList = race.getJockeyIds();
                raceToJockeyIdListMap.put(raceString, jockeyIdList);
                // map weeknum to total number races
                weekNumToNumRacesMap.put(weekNum, numRacesWeek);
            }
        }
    }

    /**
     * Rewrites the file from the maps in the same layout generateInitialRaceSchedule uses,
     * starting at the current week, so weeks before it are left out of the file. Every slot from
     * the current week to WEEKS_PER_YEAR must be in the map, and unschedulableHorseIds must be
     * set.
     */
    public static void resaveRaceSchedule() {
        StringBuilder raceScheduleSB = new StringBuilder(RACE_SCHEDULE_STRING_INITIAL_CAPACITY);
        // write horses that we won't schedule to start of list
        for(int i = 0; i < unschedulableHorseIds.size(); i++) {
            raceScheduleSB.append(unschedulableHorseIds.get(i));
            raceScheduleSB.append(i < unschedulableHorseIds.size()-1 ? " " : "");
        }
        raceScheduleSB.append("\n\n");
        for (int i = Settings.getWeekNum() - 1; i < WEEKS_PER_YEAR; i++) {
            for (int j = 0; j < RACES_PER_DAY; j++) {
                String raceKey = getRaceStringForMap(i + 1, j + 1);
                Race race = raceStringToRaceHashMap.get(raceKey);
                raceScheduleSB = race.appendRaceToFileString(raceScheduleSB);
            }
        }
        FileHandle file = Gdx.files.local(RACE_SCHEDULE_FILENAME);
        file.writeString(raceScheduleSB.toString(), false);
    }


    // goes through schedule and removes from all future races
    public static void removeHorseInAllFutureRaces(int horseId) {
        boolean raceChanged = false;
        int firstRaceIndex = Settings.getRaceNum() - 1;
        for (int i = Settings.getWeekNum() - 1; i < WEEKS_PER_YEAR; i++) {
            int numRaces = getNumRacesOnWeekNum(i+1);
            for (int j = firstRaceIndex; j < numRaces; j++) {
                Race race = getRace(i + 1, j + 1);
                if (race.isHorseInRace(horseId)) {
                    race.scratchHorse(horseId, false);
                    raceChanged = true;
                }
            }
            // only the current week starts at the current race
            firstRaceIndex = 0;
        }
        if (raceChanged) {
            Horse horse = HorseManager.getHorse(horseId);
            horse.saveHorseData();
            resaveRaceSchedule();
        }
    }

    // goes through schedule and replaces horse in all future races
    public static void replaceHorseInAllFutureRaces(int horseId) {
        boolean raceChanged = false;
        int firstRaceIndex = Settings.getRaceNum() - 1;
        for (int i = Settings.getWeekNum() - 1; i < WEEKS_PER_YEAR; i++) {
            int numRaces = getNumRacesOnWeekNum(i + 1);
            for (int j = firstRaceIndex; j < numRaces; j++) {
                Race race = getRace(i + 1, j + 1);
                if (race.isHorseInRace(horseId)) {
                    race.replaceHorse(horseId, false);
                    raceChanged = true;
                }
            }
            // only the current week starts at the current race
            firstRaceIndex = 0;
        }
        if (raceChanged) {
            Horse horse = HorseManager.getHorse(horseId);
            horse.saveHorseData();
            resaveRaceSchedule();
        }
    }

    /**
     * Returns 0 for any week with no loaded races, which includes weeks dropped from the file by
     * resaveRaceSchedule.
     */
    public static int getNumRacesOnWeekNum(int weekNum) {
        if (weekNumToNumRacesMap.containsKey(weekNum)) {
            return weekNumToNumRacesMap.get(weekNum);
        } else {
            return 0;
        }
    }

    /**
     * The current week and race come from Settings; returns null if that race isn't loaded.
     */
    public static Race getNextRace() {
        int weekNum = Settings.getWeekNum();
        int raceNum = Settings.getRaceNum();
        return getRace(weekNum, raceNum);
    }

    public static Race getRace(int weekNum, int raceNum) {
        String raceKey = getRaceStringForMap(weekNum, raceNum);
        if (raceStringToRaceHashMap.containsKey(raceKey)) {
            return raceStringToRaceHashMap.get(raceKey);
        } else {
            return null;
        }
    }

    /**
     * Returns RACE_LENGTH_INVALID when no race is stored for the key.
     */
    public static Race.RaceLength getRaceLength(int weekNum, int raceNum) {
        Race.RaceLength raceLength = Race.RaceLength.RACE_LENGTH_INVALID;
        String raceKey = getRaceStringForMap(weekNum, raceNum);
        if (raceStringToRaceHashMap.containsKey(raceKey)) {
            raceLength = raceStringToRaceHashMap.get(raceKey).getRaceLength();
        }
        return raceLength;
    }

    public static Race getNextHighStakesRace() {
        int weekNum = Settings.getWeekNum();
        return getNextHighStakesRace(weekNum);
    }

    /**
     * Starts at race 1 of the current week whatever the current race number, so a matching race
     * earlier in the current week can be returned. Returns null when no loaded race matches. Every
     * slot it visits must be loaded.
     */
    public static Race getNextRaceOfType(Race.RaceType raceType) {
        Race race = null;
        boolean raceTypeMatched = false;
        for (int i = Settings.getWeekNum() - 1; i < WEEKS_PER_YEAR; i++) {
            for (int j = 0; j < RACES_PER_DAY; j++) {
                Race tempRace = getRace(i + 1, j + 1);
                if (tempRace.getRaceType() == raceType) {
                    raceTypeMatched = true;
                    race = tempRace;
                    break;
                }
            }
            // The break above leaves only the inner loop, so the flag stops the week loop too.
            if (raceTypeMatched) {
                break;
            }
        }
        return race;
    }

    /**
     * Looks only at the last race of each week from newWeekNum on, since named races sit in that
     * slot. Each week checked must have races loaded. If no week ends in a named race, the result
     * is the last race examined (that of week WEEKS_PER_YEAR), not null; it is null only when
     * newWeekNum is past WEEKS_PER_YEAR.
     */
    public static Race getNextHighStakesRace(int newWeekNum) {
        Race stakesRace = null;
        boolean raceFound = false;
        for (int i = newWeekNum - 1; i < WEEKS_PER_YEAR; i++) {
            stakesRace = getLastRaceOnWeek(i+1);
            // check stakesRace here against high stakes race and return if is
            Race.RaceType rt = stakesRace.getRaceType();
            switch( rt ) {
                case RACE_TYPE_WINNERS_CLASSIC:
                case RACE_TYPE_LEADERS_CUP:
                case RACE_TYPE_BRAND_NATIONAL_STAKES:
                case RACE_TYPE_GRAND_DERBY:
                case RACE_TYPE_CYPRESS_CUP:
                case RACE_TYPE_BELLEFONTE_STAKES:
                    raceFound = true;
                    break;
                default:
                    break;
            }
            if (raceFound) {
                break;
            }
        }
        return stakesRace;
    }

    // last scheduled race of the given week, or null if there is none
    public static Race getLastRaceOnWeek(int weekNum) {
        // The race count doubles as the last race number, so a week with 10 races is looked up as
        // "week 10".
        int lastRaceOnWeekNum = getNumRacesOnWeekNum(weekNum);
        Race race = null;
        if (lastRaceOnWeekNum > 0) {
            String raceKey = getRaceStringForMap(weekNum, lastRaceOnWeekNum);
            if (raceStringToRaceHashMap.containsKey(raceKey)) {
                race = raceStringToRaceHashMap.get(raceKey);
            }
        }
        return race;
    }

    public static boolean isJackpotRace(Race.RaceType raceType) {
        return (raceType == Race.RaceType.RACE_TYPE_DAILY_JACKPOT);
    }

    /**
     * Anything neither stakes nor daily jackpot counts as regular, including allowance, maiden and
     * claiming races.
     */
    public static boolean isRegularRace(Race.RaceType raceType) {
        return (!isStakesRace(raceType) && !isJackpotRace(raceType));
    }

    public static boolean isStakesRace(Race.RaceType raceType) {
        return isRegularStakesRace(raceType) || isHighStakesRace(raceType);
    }

    public static boolean isRegularStakesRace(Race.RaceType type) {
        switch( type ) {
            case RACE_TYPE_STAKES:
                return true;
            default:
                return false;
        }
    }

    /**
     * The race at weekNum and raceNum must be loaded.
     */
    public static boolean isHighStakesRace(int weekNum, int raceNum) {
        Race.RaceType rt;
        Race race = getRace(weekNum, raceNum);
        rt = race.getRaceType();
        return isHighStakesRace(rt);
    }

    public static boolean isHighStakesRace(Race.RaceType rt) {
        switch( rt )
        {
            case RACE_TYPE_WINNERS_CLASSIC:
            case RACE_TYPE_LEADERS_CUP:
            case RACE_TYPE_BRAND_NATIONAL_STAKES:
            case RACE_TYPE_GRAND_DERBY:
            case RACE_TYPE_CYPRESS_CUP:
            case RACE_TYPE_BELLEFONTE_STAKES:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only for the three named races scheduled latest in the year: Grand Derby, Cypress Cup
     * and Bellefonte Stakes.
     */
    public static boolean isTripleThroneRace(Race.RaceType rt) {
        switch( rt )
        {
            case RACE_TYPE_GRAND_DERBY:
            case RACE_TYPE_CYPRESS_CUP:
            case RACE_TYPE_BELLEFONTE_STAKES:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the display name only when the week's last race is one of the six named races, and
     * an empty string otherwise or when the week has no races.
     */
    public static String getHighStakesRaceTextOnWeek( int weekNum )
    {
        Race.RaceType rt = null;
        String text = "";
        Race race = getLastRaceOnWeek(weekNum);
        if (race != null) {
            rt = race.getRaceType();
            switch( rt ) {
                case RACE_TYPE_WINNERS_CLASSIC:
                case RACE_TYPE_LEADERS_CUP:
                case RACE_TYPE_BRAND_NATIONAL_STAKES:
                case RACE_TYPE_GRAND_DERBY:
                case RACE_TYPE_CYPRESS_CUP:
                case RACE_TYPE_BELLEFONTE_STAKES:
                    text = getRaceTypeString( rt );
                    break;
                default:
                    break;
            }
        }
        return text;
    }

    /**
     * Works from the week and race numbers alone, not from the stored schedule, and never returns
     * RACE_TYPE_INVALID. Race RACES_PER_DAY of a named week is that named race, race RACES_PER_DAY
     * of any other week after WEEKS_AHEAD_TO_SCHEDULE + 1 is a plain stakes race, and everything
     * else is allowance. For example (44, 10) is Grand Derby, (6, 10) is Stakes, and both (5, 10)
     * and (44, 9) are Allowance.
     */
    public static Race.RaceType getRaceType( int weekNum, int raceNum ) {
        Race.RaceType raceType = Race.RaceType.RACE_TYPE_INVALID;
        if( weekNum == BELLEFONTE_STAKES_WEEK_NUM && raceNum == RACES_PER_DAY ) {
            raceType = Race.RaceType.RACE_TYPE_BELLEFONTE_STAKES;
        } else if( weekNum == CYPRESS_CUP_WEEK_NUM && raceNum == RACES_PER_DAY ) {
            raceType = Race.RaceType.RACE_TYPE_CYPRESS_CUP;
        } else if( weekNum == GRAND_DERBY_WEEK_NUM && raceNum == RACES_PER_DAY ) {
            raceType = Race.RaceType.RACE_TYPE_GRAND_DERBY;
        } else if( weekNum == BRAND_NATIONAL_STAKES_WEEK_NUM && raceNum == RACES_PER_DAY ) {
            raceType = Race.RaceType.RACE_TYPE_BRAND_NATIONAL_STAKES;
        } else if( weekNum == LEADERS_CUP_WEEK_NUM && raceNum == RACES_PER_DAY ) {
            raceType = Race.RaceType.RACE_TYPE_LEADERS_CUP;
        } else if( weekNum == WINNERS_CLASSIC_WEEK_NUM && raceNum == RACES_PER_DAY ) {
            raceType = Race.RaceType.RACE_TYPE_WINNERS_CLASSIC;
        } else if( weekNum > WEEKS_AHEAD_TO_SCHEDULE + 1 && raceNum == RACES_PER_DAY ) {
            raceType = Race.RaceType.RACE_TYPE_STAKES;
        } else {
            raceType = Race.RaceType.RACE_TYPE_ALLOWANCE;
        }
        return raceType;
    }

    /**
     * The type is worked out from the numbers by getRaceType, so it can differ from the type of a
     * race loaded from file for that slot.
     */
    public static String getRaceTypeString(int weekNum, int raceNum) {
        Race.RaceType raceType = getRaceType(weekNum, raceNum);
        return getRaceTypeString(raceType);
    }

    /**
     * Allowance races are shown as "Regular"; any type not listed, the daily jackpot included,
     * gives "Invalid".
     */
    public static String getRaceTypeString(Race.RaceType raceType) {
        String raceTypeString;
        switch( raceType ) {
            case RACE_TYPE_WINNERS_CLASSIC:
                raceTypeString = "Winners Classic";
                break;
            case RACE_TYPE_LEADERS_CUP:
                raceTypeString = "Leaders Cup";
                break;
            case RACE_TYPE_BRAND_NATIONAL_STAKES:
                raceTypeString = "Brand National";
                break;
            case RACE_TYPE_GRAND_DERBY:
                raceTypeString = "Grand Derby";
                break;
            case RACE_TYPE_CYPRESS_CUP:
                raceTypeString = "Cypress Cup";
                break;
            case RACE_TYPE_BELLEFONTE_STAKES:
                raceTypeString = "Bellefonte Stakes";
                break;
            case RACE_TYPE_STAKES:
                raceTypeString = "Stakes";
                break;
            case RACE_TYPE_MAIDEN:
                raceTypeString = "Maiden";
                break;
            case RACE_TYPE_CLAIMING:
                raceTypeString = "Claiming";
                break;
            case RACE_TYPE_ALLOWANCE:
                raceTypeString = "Regular";
                break;
            default:
                raceTypeString = "Invalid";
                break;
        }
        return raceTypeString;
    }


    /**
     * Brings the maps in line with a Race from which the caller has already removed the horse.
     * Only keys that are already present are updated, so nothing new is added for an unknown race.
     */
    public static void removeHorseFromRace( int horseId, int jockeyId, Race raceReference ) {

        int raceWeekNum = raceReference.getWeekNum();
        int raceNum = raceReference.getRaceNum();
        String raceString = getRaceStringForMap(raceWeekNum, raceNum);

        // race reference has already had horse removed - reput ref back into map
        if( raceStringToRaceHashMap.containsKey(raceString) ) {
            // Replaces the stored race with the caller's reference so lookups return the changed
            // object.
            raceStringToRaceHashMap.put(raceString,raceReference);
        }

        // remove the horseId from the stored horseId list
        if( raceToHorseIdListMap.containsKey(raceString) ) {
            List<Integer> horseIdList = raceToHorseIdListMap.get(raceString);
            // The Integer cast selects remove(Object), so the first entry equal to the id is
            // removed rather than the element at index horseId.
            horseIdList.remove((Integer) horseId);
            raceToHorseIdListMap.put(raceString, horseIdList);
        }

        // remove the jockeyId from the stored jockeyId list
        if( raceToJockeyIdListMap.containsKey(raceString) ) {
            List<Integer> jockeyIdList = raceToJockeyIdListMap.get(raceString);
            // The same cast ensures the jockey id value is removed, not an index.
            jockeyIdList.remove((Integer) jockeyId);
            raceToJockeyIdListMap.put(raceString, jockeyIdList);
        }
    }


    /**
     * Returns the "week race" key of the soonest race after the current one that lists the horse,
     * for example "14 3", or "None scheduled" if there is none. It reads raceToHorseIdListMap, so
     * it reflects what readRaceSchedule loaded plus any removeHorseFromRace changes.
     */
    public static String findNextRaceDate (int horseId) {
        String dateStr = "None scheduled";

        int soonestRaceWeek = 0;
        int soonestRaceNum = 0;

        for( Map.Entry<String, List<Integer>> entry : raceToHorseIdListMap.entrySet() ) {
            String raceDate = entry.getKey();
            List<Integer> horseIdList = entry.getValue();

            for( int i = 0; i < horseIdList.size(); i++ ) {
                // The list element is unboxed for comparison with the int, so ids compare by
                // value.
                if (horseIdList.get(i) == horseId) {

                    int checkingWeekNum = getRaceWeekNumFromString(raceDate);
                    int checkingRaceNum = getRaceNumFromString(raceDate);

                    // if race is before current race in game, skip
                    if (DateTimeFormatHelper.isRaceBeforeCurrentGameRace(checkingWeekNum, checkingRaceNum)) {
                        continue;
                    }
                    // only races on a later week or after the current race of this week are considered
                    if (!(checkingWeekNum > Settings.getWeekNum() ||
                            (checkingWeekNum == Settings.getWeekNum() && checkingRaceNum > Settings.getRaceNum()))) {
                        continue;
                    }
                    // A later match replaces the saved one only if it comes earlier, so the result
                    // doesn't depend on map order.
                    if (DateTimeFormatHelper.isRaceDateBeforeOtherDate(checkingWeekNum, checkingRaceNum, soonestRaceWeek, soonestRaceNum)) {
                        soonestRaceWeek = checkingWeekNum;
                        soonestRaceNum = checkingRaceNum;
                        dateStr = raceDate;
                    }
                }
            }
        }
        return dateStr;
    }


    /**
     * A negative index gives the full minimum; otherwise it drops by two per week offset with a
     * floor of 0: offsets 0, 1, 2 and 3 give 6, 4, 2 and 0.
     */
    private static int getMinHorsesPerRace( int loopIndex ) {
        if( loopIndex < 0 ) {
            return MIN_HORSES_PER_RACE;
        }
        return Math.max(0,MIN_HORSES_PER_RACE-(2*loopIndex));
    }

    /**
     * Offsets 0 to 5 give 10, 8, 6, 4, 2 and 0, and a negative index gives the full maximum.
     */
    private static int getMaxHorsesPerRace( int loopIndex ) {
        if( loopIndex < 0 ) {
            return MAX_HORSES_PER_RACE;
        }
        return Math.max(0,MAX_HORSES_PER_RACE-(2*loopIndex));
    }

    /**
     * Draws a race rating from the floor up to just under the top. The floor sits minFraction of
     * the way from HORSE_MIN_RATING to the top: with a range of 40 to 100, a Grand Derby floor is
     * 40 + 60 * 0.8 = 88, so its rating is 88 to 99. Bellefonte's fraction of 1.0 sets the floor
     * at the top, so it always gets the top rating. Types not listed draw over the full range
     * without the easy-week cap.
     */
    private static int getOverallSkillOfRaceBasedOnRaceType( int weekNum, Race.RaceType raceType) {

        float minTempRating = GameTuningData.HORSE_MIN_RATING;
        float maxTempRating = GameTuningData.HORSE_MAX_RATING;
        float minFraction;
        float delta;
        float floatRand;

        // minFraction is how far up the rating range the lowest rating of the race starts
        switch( raceType ) {
            case RACE_TYPE_ALLOWANCE:
                // easier races in the first weeks of the first season
                if( weekNum >= 1 && weekNum <= NUM_EASY_WEEKS && Settings.getSeasonNum() == 1 ) {
                    // Only allowance races get the easy cap. Week 1..NUM_EASY_WEEKS is
                    // passed with the 50..70 rating range, so the cap on the top rating follows
                    // the week. It applies in season 1 only.
                    maxTempRating = (int) ExtraMathHelper.map( weekNum, 1.0f, NUM_EASY_WEEKS, MAX_EASY_WEEK_RATING_FIRST_WEEK, MAX_EASY_WEEK_RATING_LAST_WEEK);
                }
                // Allowance races keep HORSE_MIN_RATING as their floor, so the easy-week cap only
                // shrinks the range from above.
                minFraction = 0.0f;
                break;
            case RACE_TYPE_STAKES:
                minFraction = 0.4f;
                break;
            case RACE_TYPE_WINNERS_CLASSIC:
                minFraction = 0.5f;
                break;
            case RACE_TYPE_LEADERS_CUP:
                minFraction = 0.6f;
                break;
            case RACE_TYPE_BRAND_NATIONAL_STAKES:
                minFraction = 0.7f;
                break;
            case RACE_TYPE_GRAND_DERBY:
                minFraction = 0.8f;
                break;
            case RACE_TYPE_CYPRESS_CUP:
                minFraction = 0.9f;
                break;
            case RACE_TYPE_BELLEFONTE_STAKES:
                minFraction = 1.0f;
                break;
            default:
                floatRand = RandHelper.getRand().nextFloat();
                return (int)(minTempRating + floatRand*(maxTempRating - minTempRating));
        }
        // Uses maxTempRating, so a capped allowance race draws between HORSE_MIN_RATING and its
        // cap.
        minTempRating = GameTuningData.HORSE_MIN_RATING + (maxTempRating - GameTuningData.HORSE_MIN_RATING)*minFraction;
        delta = (maxTempRating - minTempRating);
        floatRand = RandHelper.getRand().nextFloat();
        return (int)(minTempRating + floatRand*delta);
    }


    /**
     * Reads the number before the first space: "14 3" gives 14, and a preseason key such as "-3 7"
     * gives -3.
     */
    public static int getRaceWeekNumFromString(String key) {
        return Integer.parseInt(key.substring(0, key.indexOf(" ")));
    }

    /**
     * Reads the number after the last space: "14 3" gives 3.
     */
    public static int getRaceNumFromString(String key) {
        return Integer.parseInt(key.substring(key.lastIndexOf(" ") + 1));
    }


    /**
     * Returns the field itself, so callers that change the list change the manager's state.
     */
    public static List<Integer> getUnschedulableHorseIds() {
        return unschedulableHorseIds;
    }


    /**
     * Chooses which horses to add to a stored race and returns their ids; the caller enters them.
     * A race with room gets a random 0 to 3 extra horses, or 0 up to the free slots when three or
     * fewer are free. A triple throne race in a later week is held to a total of
     * MAX_HORSES_PER_RACE - 2. A race in the current week is filled to at least its type's
     * minimum. Candidates are horses not already in a race that week, minus unschedulable ones,
     * narrowed by getHorsesToChooseFrom.
     */
    public static List<Integer> getHorsesToEnterInRace(Race race) {

        List<Integer> horseIds = new ArrayList<Integer>();

        int weekNum = Settings.getWeekNum();
        int raceWeekNum = race.getWeekNum();

        // horses not yet scheduled around the race week
        List<Integer> filteredHorseIdList = getUnscheduledHorses(race.getWeekNum(), RACE_FREQUENCY_ALLOWED_IN_WEEKS);
        // remove horses on unschedulable list
        filteredHorseIdList.removeAll(unschedulableHorseIds);

        int raceMaxHorsesPerRace;

        // early weeks of the first season have one horse less
        if( isNonFullWeek(raceWeekNum)) {
            raceMaxHorsesPerRace = MAX_HORSES_PER_RACE-1;
        } else {
            raceMaxHorsesPerRace = MAX_HORSES_PER_RACE;
        }

        int numHorsesCurrentlyEntered = race.getNumHorses();
        int horsesToAdd = 0;
        if ( (raceMaxHorsesPerRace - numHorsesCurrentlyEntered) >= 0 ) {
            // With 10 allowed and 8 entered, 2 slots are free, so 0 to 2 horses are added; with 4
            // entered, 6 are free and the draw is capped at 0 to 3.
            if ((raceMaxHorsesPerRace - numHorsesCurrentlyEntered) > 3) {
                horsesToAdd = RandHelper.getRand().nextInt(4);
            } else {
                horsesToAdd = RandHelper.getRand().nextInt((raceMaxHorsesPerRace - numHorsesCurrentlyEntered) + 1);
            }
        }
        // if it's a triple throne race not on current week, only add enough horses to make it total 8
        if (isTripleThroneRace(race.getRaceType()) && (raceWeekNum != weekNum) && (numHorsesCurrentlyEntered + horsesToAdd > MAX_HORSES_PER_RACE - 2)) {
            // With 7 entered and 3 drawn, the total of 10 exceeds 8, so horsesToAdd becomes 1;
            // with 9 already entered it becomes -1 and nothing is added.
            horsesToAdd = MAX_HORSES_PER_RACE - 2 - numHorsesCurrentlyEntered;
        }

        int raceMin = getMinHorsesForSpecificRaceType(race.getRaceType());
        // races on the current week must be filled up to at least the minimum
        if(raceWeekNum == weekNum && numHorsesCurrentlyEntered < raceMin) {
            // For a current-week allowance race with 2 entered and 10 allowed, this gives 6 - 2 +
            // nextInt(5), so 4 to 8 are added and the race ends with 6 to 10 horses.
            horsesToAdd = raceMin - numHorsesCurrentlyEntered + RandHelper.getRand().nextInt(raceMaxHorsesPerRace - raceMin + 1);
        }

        if( horsesToAdd > 0 ) {
            filteredHorseIdList = getHorsesToChooseFrom(race, filteredHorseIdList);
            List<Integer> jockeyIdList = JockeyManager.getAllJockeysById();
            // remove all entered jockeys and horses from filter lists
            List<Integer> horsesInRace = race.getHorseIds();
            filteredHorseIdList.removeAll(horsesInRace);
            List<Integer> jockeysInRace = race.getJockeyIds();
            jockeyIdList.removeAll(jockeysInRace);

            int listSize = filteredHorseIdList.size();
            int horseCount = horsesToAdd;
            // The count is capped at the candidates left, so the race may end below the target.
            if( listSize < horsesToAdd ) {
                horseCount = listSize;
            }

            if (!filteredHorseIdList.isEmpty()) {
                // get overall rating for race
                int skillRating = race.getOverallSkillRating();
                if (skillRating <= 0) {
                    // no rating stored yet, derive one from the race type
                    skillRating = getOverallSkillOfRaceBasedOnRaceType(race.getWeekNum(), race.getRaceType());
                }
                horseIds = getRandomHorsesToEnterInRace(raceWeekNum, horseCount, skillRating, race.getRaceType(), filteredHorseIdList);
            }
        }

        return horseIds;
    }


    public static List<Integer> getJockeysToEnterInRace( Race race, int numOfJockeys ) {

        List<Integer> jockeyIds = new ArrayList<Integer>();

        if (numOfJockeys > 0 ) {
            // pick from all jockeys not yet in this race
            List<Integer> jockeyIdList = JockeyManager.getAllJockeysById();
            List<Integer> jockeysInRace = race.getJockeyIds();
            jockeyIdList.removeAll(jockeysInRace);
            jockeyIds = getRandomJockeysToEnterInThisRace(numOfJockeys, jockeyIdList);
        }
        return jockeyIds;
    }


    /**
     * For races other than triple throne, it asks HorseManager for the numOfHorses + delta horses
     * closest to the rating, raising delta by one until some come back, then picks at random from
     * those. Triple throne races pick straight from filteredHorseIdList, and those picks are
     * removed from the caller's list. A numOfHorses of 0 or less returns an empty list. The list
     * picked from must hold at least numOfHorses ids.
     */
    public static List<Integer> getRandomHorsesToEnterInRace(int weekNum, int numOfHorses, int overallSkillRating, Race.RaceType raceType, List<Integer> filteredHorseIdList) {
        List<Integer> closestHorseIds;

        if (!isTripleThroneRace(raceType)) {
            closestHorseIds = new ArrayList<>();
            int delta = 0;
            // widen the search until horses close to the rating are found
            while (closestHorseIds.isEmpty()) {
                if (numOfHorses <= 0) {
                    break;
                }
                closestHorseIds = HorseManager.getClosestHorsesToOverallRating(overallSkillRating, numOfHorses + delta, filteredHorseIdList);
                delta++;
            }
            filteredHorseIdList = closestHorseIds;
        }

        List<Integer> horseIdList = new ArrayList<Integer>();
        for(int i = 0; i < numOfHorses; i++ ) {
            // pick randomly from the remaining list
            int randomHorseIndex = RandHelper.getRand().nextInt(filteredHorseIdList.size());
            int horseId = filteredHorseIdList.get(randomHorseIndex);
            horseIdList.add(horseId);
            // Removing each pick keeps the result free of repeats.
            filteredHorseIdList.remove(randomHorseIndex);
        }
        return horseIdList;
    }


    /**
     * Every branch assigns a length, so the 6F start value is always replaced. Other types use the
     * index from Race.getRandomRegularRaceLengthInt as a position in RaceLength.values().
     */
    private static Race.RaceLength getRaceLength( Race.RaceType raceType ) {
        Race.RaceLength raceLength = Race.RaceLength.RACE_LENGTH_6F;

        switch(raceType) {
            case RACE_TYPE_WINNERS_CLASSIC:
                raceLength = RACE_LENGTH_WINNERS_CLASSIC;
                break;
            case RACE_TYPE_LEADERS_CUP:
                raceLength = RACE_LENGTH_LEADERS_CUP;
                break;
            case RACE_TYPE_BRAND_NATIONAL_STAKES:
                raceLength = RACE_LENGTH_BRAND_NATIONAL_STAKES;
                break;
            case RACE_TYPE_GRAND_DERBY:
                raceLength = RACE_LENGTH_GRAND_DERBY;
                break;
            case RACE_TYPE_CYPRESS_CUP:
                raceLength = RACE_LENGTH_CYPRESS_CUP;
                break;
            case RACE_TYPE_BELLEFONTE_STAKES:
                raceLength = RACE_LENGTH_BELLEFONTE_STAKES;
                break;
            default:
                int regularRaceLength = Race.getRandomRegularRaceLengthInt();
                raceLength = Race.RaceLength.values()[regularRaceLength];
                break;
        }
        return raceLength;
    }


    /**
     * Narrows the candidate list for a stored race. A triple throne race gets candidates only when
     * it is the next high-stakes race: the top-ranked horses not owned by the player and not
     * scheduled that week, as many as NUM_HIGHEST_RANKING_TRIPLE_THRONE_QUALIFIER minus those
     * already entered. Otherwise it gets an empty list and no horses. Other races keep only horses
     * meeting their winnings requirement. In a future week ending in a stakes race, the other
     * races first drop horses qualified for that stakes race. Player-owned horses are removed from
     * every result.
     */
    private static List<Integer> getHorsesToChooseFrom(Race race, List<Integer> filteredHorseIdList) {

        List<Integer> horsesToChooseFrom;

        // triple throne races pick from the ranked horses
        if (race.getRaceType() == Race.RaceType.RACE_TYPE_GRAND_DERBY) {
            // get the next high stakes race
            Race nextHighStakesRace = getNextHighStakesRace();
            if (nextHighStakesRace.getRaceType() == Race.RaceType.RACE_TYPE_GRAND_DERBY) {
                List<Integer> rankedHorseIds = HorseManager.getRankedHorseIdList(345);
                // remove all owned horses
                rankedHorseIds.removeAll(Player.getHorsesOwned());
                // remove all scheduled horses
                rankedHorseIds.removeAll(getScheduledHorses(race.getWeekNum(), RACE_FREQUENCY_ALLOWED_IN_WEEKS));
                // With a qualifier count of 8 and 3 horses entered, the first 5 remaining ranked
                // ids are offered.
                horsesToChooseFrom = rankedHorseIds.subList(0, GameTuningData.NUM_HIGHEST_RANKING_TRIPLE_THRONE_QUALIFIER-race.getNumHorses());
            } else {
                horsesToChooseFrom = new ArrayList<Integer>();
            }
        } else if (race.getRaceType() == Race.RaceType.RACE_TYPE_CYPRESS_CUP) {
            // get the next high stakes race
            Race nextHighStakesRace = getNextHighStakesRace();
            if (nextHighStakesRace.getRaceType() == Race.RaceType.RACE_TYPE_CYPRESS_CUP) {
                List<Integer> rankedHorseIds = HorseManager.getRankedHorseIdList(345);
                // remove all owned horses
                rankedHorseIds.removeAll(Player.getHorsesOwned());
                // remove all scheduled horses
                rankedHorseIds.removeAll(getScheduledHorses(race.getWeekNum(), RACE_FREQUENCY_ALLOWED_IN_WEEKS));
                int numHorsesNeeded = GameTuningData.NUM_HIGHEST_RANKING_TRIPLE_THRONE_QUALIFIER - race.getNumHorses();
                horsesToChooseFrom = new ArrayList<Integer>();
                horsesToChooseFrom.addAll(rankedHorseIds.subList(0, numHorsesNeeded));
            } else {
                horsesToChooseFrom = new ArrayList<Integer>();
            }
        } else if (race.getRaceType() == Race.RaceType.RACE_TYPE_BELLEFONTE_STAKES) {
            // get the next high stakes race
            Race nextHighStakesRace = getNextHighStakesRace();
            if (nextHighStakesRace.getRaceType() == Race.RaceType.RACE_TYPE_BELLEFONTE_STAKES) {
                List<Integer> rankedHorseIds = HorseManager.getRankedHorseIdList(345);
                // remove all owned horses
                rankedHorseIds.removeAll(Player.getHorsesOwned());
                // remove all scheduled horses
                rankedHorseIds.removeAll(getScheduledHorses(race.getWeekNum(), RACE_FREQUENCY_ALLOWED_IN_WEEKS));
                int numHorsesNeeded = GameTuningData.NUM_HIGHEST_RANKING_TRIPLE_THRONE_QUALIFIER - race.getNumHorses();
                horsesToChooseFrom = new ArrayList<Integer>();
                horsesToChooseFrom.addAll(rankedHorseIds.subList(0, numHorsesNeeded));
            } else {
                horsesToChooseFrom = new ArrayList<Integer>();
            }
        } else if ( race.getWeekNum() != Settings.getWeekNum() ) {
            List<Integer> complete_horse_list;
            // get the last race of the race's week
            String lastRaceOfWeekKey = getRaceStringForMap(race.getWeekNum(), RACES_PER_DAY);
            Race lastRaceOfWeekNum = raceStringToRaceHashMap.get(lastRaceOfWeekKey);
            // if the week ends in a stakes race, other races of that week only get horses not qualified for it
            if( isStakesRace(lastRaceOfWeekNum.getRaceType()) && race != lastRaceOfWeekNum ) {
                complete_horse_list = filterQualified(filteredHorseIdList, lastRaceOfWeekNum);
            } else {
                complete_horse_list = filteredHorseIdList;
            }
            horsesToChooseFrom = filterUnqualified(complete_horse_list, race);
        } else {
            // else for races on this week
            horsesToChooseFrom = filterUnqualified(filteredHorseIdList, race);
        }
        horsesToChooseFrom.removeAll(Player.getHorsesOwned());
        return horsesToChooseFrom;
    }


    /**
     * High-stakes races need a full field of MAX_HORSES_PER_RACE; all others need
     * MIN_HORSES_PER_RACE.
     */
    private static int getMinHorsesForSpecificRaceType( Race.RaceType raceType ) {
        int minHorses = MIN_HORSES_PER_RACE;
        if( isHighStakesRace(raceType) ) {
            minHorses = MAX_HORSES_PER_RACE;
        }
        return minHorses;
    }


    /**
     * Keeps horses whose seasonal winnings meet or exceed the race's requirement, so a horse
     * exactly at the requirement qualifies.
     */
    private static List<Integer> filterUnqualified(List<Integer> filteredHorseIdList, Race race) {
        float raceWinningsRequirement = race.getRaceWinningsRequirement();
        List<Integer> keepFromList = new ArrayList<Integer>();
        for(int i = 0; i < filteredHorseIdList.size(); i++ ) {
            int horseId = filteredHorseIdList.get(i);
            // get the seasonal earnings total from the horse data, if less than min earnings, filter out
            if (HorseManager.getHorse(horseId).getSeasonalWinnings() >= raceWinningsRequirement) {
                keepFromList.add(horseId);
            }
        }
        return keepFromList;
    }


    /**
     * For the three triple throne races, it removes the top
     * NUM_HIGHEST_RANKING_TRIPLE_THRONE_QUALIFIER seasonal earners from the given list and returns
     * that same list. For other races it builds a new list of horses strictly below the
     * requirement, the opposite of filterUnqualified.
     */
    private static List<Integer> filterQualified(List<Integer> filteredHorseIdList, Race race) {
        // keeps the horses that do not meet the race's winnings requirement
        float raceWinningsRequirement = race.getRaceWinningsRequirement();
        List<Integer> keepFromList = new ArrayList<Integer>();
        if ( race.getRaceType() == Race.RaceType.RACE_TYPE_CYPRESS_CUP || race.getRaceType() == Race.RaceType.RACE_TYPE_BELLEFONTE_STAKES
                || race.getRaceType() == Race.RaceType.RACE_TYPE_GRAND_DERBY) {
            // remove the highest ranked qualifiers from the given list
            filteredHorseIdList.removeAll(HorseManager.getSeasonalWinningsSortedHorseIdList().subList(0, GameTuningData.NUM_HIGHEST_RANKING_TRIPLE_THRONE_QUALIFIER));
            keepFromList = filteredHorseIdList;
        } else {
            for (int i = 0; i < filteredHorseIdList.size(); i++) {
                int horseId = filteredHorseIdList.get(i);
                float seasonalWinnings = HorseManager.getHorse(horseId).getSeasonalWinnings();
                if (seasonalWinnings < raceWinningsRequirement) {
                    keepFromList.add(horseId);
                }
            }
        }
        return keepFromList;
    }


    /**
     * Starts from all horses, or the age-filtered preseason list for week 0 or below, and removes
     * every horse entered in any race of the checked weeks. Every race slot of each checked week
     * must be loaded.
     */
    private static List<Integer> getUnscheduledHorses( int weekNum, int numWeeks ) {
       List<Integer> horseListThisWeek = HorseManager.getOverallSortedHorseIdList();
       if( weekNum <= 0 ) {
           horseListThisWeek = getAgeFrequencyOverallSortedHorseList(weekNum);
       }
       // Example: week 10 with numWeeks 1 checks week 10 only. Week 10 with numWeeks 3 checks
       // weeks 8..10.
       int startingWeek = weekNum - numWeeks + 1;
        // cap starting at preseason here
        if (startingWeek < -49) {
            // -49 is the lowest week it checks, so weeks -49 through 0 span 50 weeks, the value of
            // NUM_PRESEASON_WEEKS.
            startingWeek = -49;
        }
       // remove horses entered in any race of the last numWeeks weeks
       for (int i = startingWeek-1; i < weekNum; i++) {
           for (int j = 0; j < RACES_PER_DAY; j++) {
               String raceWeek = getRaceStringForMap(i+1, j+1);
               Race race = raceStringToRaceHashMap.get(raceWeek);
               List<Integer> horseIdsInRace = race.getHorseIds();
               horseListThisWeek.removeAll( horseIdsInRace );
           }
       }
       return horseListThisWeek;
   }


    /**
     * Collects every horse entered in races of the checked weeks, floored at week 1. A horse in
     * several races appears more than once, which is harmless to the removeAll calls that use the
     * result.
     */
    private static List<Integer> getScheduledHorses( int weekNum, int numWeeks ) {
        List<Integer> horseListThisWeek = new ArrayList<>();
        int startingWeek = weekNum - numWeeks + 1;
        if (startingWeek < 1) {
            startingWeek = 1;
        }
        // collect horses entered in any race of the last numWeeks weeks
        for (int i = startingWeek-1; i < weekNum; i++) {
            for (int j = 0; j < RACES_PER_DAY; j++) {
                String raceWeek = getRaceStringForMap(i+1, j+1);
                Race race = raceStringToRaceHashMap.get(raceWeek);
                horseListThisWeek.addAll(race.getHorseIds());
            }
        }
        return horseListThisWeek;
    }


    /**
     * Picks are removed from the caller's list, so ids don't repeat within the race; the list must
     * hold at least numHorses ids.
     */
    private static List<Integer> getRandomJockeysToEnterInThisRace( int numHorses, List<Integer> jockeyIdList ) {
        List<Integer> jockeyIdsForThisRace = new ArrayList<Integer>();
        // each picked jockey is removed from the given list
        for(int i = 0; i < numHorses; i++ ) {
            int randomJockeyIndex = RandHelper.getRand().nextInt(jockeyIdList.size());
            int jockeyId = jockeyIdList.get(randomJockeyIndex);
            jockeyIdsForThisRace.add(jockeyId);
            jockeyIdList.remove(randomJockeyIndex);
        }
        return jockeyIdsForThisRace;
    }


    /**
     * Each id from 1 to 345 is tested on its own. It is listed when the random draw falls below
     * GameTuningData.CHANCE_OF_UNSCHEDULED_HORSE_PCT and the horse is 4 or younger. The draw
     * happens before the age test, so every id uses one random number.
     */
    private static List<Integer> calculateUnschedulableHorseIds() {
        List<Integer> preselectedHorseIds = new ArrayList<>();
        // pick unschedulable horses here, only young horses can be picked
        for (int horseId = 1; horseId <= 345; horseId++) {
            Horse horse = HorseManager.getHorse(horseId);
            if (RandHelper.getRand().nextFloat() < GameTuningData.CHANCE_OF_UNSCHEDULED_HORSE_PCT && horse.getAge() <= 4) {
                preselectedHorseIds.add(horseId);
            }
        }
        return preselectedHorseIds;
   }


    /**
     * Builds keys such as "14 3" for week 14, race 3; getRaceWeekNumFromString and
     * getRaceNumFromString read them back.
     */
    private static String getRaceStringForMap(int weekNum, int raceNum) {
        return weekNum + " " + raceNum;
    }


    /**
     * Used to cap generated fields at 9 and to lower the top-up limit in getHorsesToEnterInRace to
     * MAX_HORSES_PER_RACE - 1.
     */
    private static boolean isNonFullWeek(int week) {
        return Settings.getSeasonNum() == 1 && (week >= 1 && week <= NON_FULL_WEEKS);
    }

}
