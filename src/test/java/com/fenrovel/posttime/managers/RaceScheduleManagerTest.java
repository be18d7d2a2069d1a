/*
 * Exercises RaceScheduleManager against real files in a local game folder through the libGDX
 * headless file backend. Schedules, owned horses, the date and the Random are all static, so each
 * test starts from a deleted folder, a fixed seed, freshly loaded horses, one owned horse and week
 * 1 race 1. Most tests generate a schedule, read it back and then move the date, since past and
 * future follow Settings.
 */
package com.fenrovel.posttime.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.files.FileHandle;
import com.fenrovel.posttime.GameServices;
import com.fenrovel.posttime.GameTuningData;
import com.fenrovel.posttime.Horse;
import com.fenrovel.posttime.Player;
import com.fenrovel.posttime.Race;
import com.fenrovel.posttime.Race.RaceLength;
import com.fenrovel.posttime.Race.RaceType;
import com.fenrovel.posttime.Settings;
import com.fenrovel.posttime.online.LocalOnlineService;
import com.fenrovel.posttime.online.OnlineRaceData;
import com.fenrovel.posttime.util.RandHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import static com.fenrovel.posttime.managers.RaceScheduleManager.*;
import static org.junit.Assert.*;

public class RaceScheduleManagerTest {

    /**
     * The path the manager saves the schedule to; tests read and write it directly.
     */
    private static final String SCHEDULE_FILENAME = "game/race_schedule/raceschedule.sch";
    private static final int PLAYER_HORSE_ID = 1;

    @Before
    public void setUp() {
        // Gdx.files is normally set by a running application; the headless backend gives local and
        // internal files without one.
        Gdx.files = new HeadlessFiles();
        // Removes files a previous run may have left, so loadHorses and readRaceSchedule pick up
        // no saved horse or schedule.
        tearDown();
        // A fixed seed makes the generated schedule, and so its field sizes, the same on every
        // run.
        RandHelper.getRand().setSeed(11);
        GameServices.init(new LocalOnlineService("local-player"));
        HorseManager.loadHorses();
        // The owned list is static, so it is cleared before the test's own horse is added.
        Player.getHorsesOwned().clear();
        Player.getHorsesOwned().add(PLAYER_HORSE_ID);
        Settings.setSeasonNum(1);
        setDate(1, 1);
    }

    @After
    public void tearDown() {
        Gdx.files.local("game").deleteDirectory();
    }

    private static void setDate(int weekNum, int raceNum) {
        Settings.setWeekNum(weekNum);
        Settings.setRaceNum(raceNum);
    }

    /**
     * Sets the date to the given week's first race before generating, so the schedule and the date
     * agree.
     */
    private static void generateAndRead(int weekNum) {
        setDate(weekNum, 1);
        generateInitialRaceSchedule(weekNum);
        readRaceSchedule();
    }

    /**
     * Adds ids 2 to lastHorseId to the already owned id 1.
     */
    private static void ownHorses(int lastHorseId) {
        for (int horseId = 2; horseId <= lastHorseId; horseId++) {
            Player.getHorsesOwned().add(horseId);
        }
    }

    /**
     * Checks the field size and that no horse and no jockey appears twice.
     */
    private static void assertPairedFieldOf(Race race, int minHorses, int maxHorses) {
        assertTrue(race.getNumHorses() >= minHorses && race.getNumHorses() <= maxHorses);
        assertEquals(race.getNumHorses(), new HashSet<>(race.getHorseIds()).size());
        assertEquals(race.getNumHorses(), new HashSet<>(race.getJockeyIds()).size());
    }

    /**
     * With 60 owned horses the season must leave them all out. It must also have no races in week
     * 0 and RACES_PER_DAY races in every week from 1 to 52.
     */
    @Test
    public void generatesTheSeasonFromTheGivenWeekWithoutOwnedHorses() {
        ownHorses(60);
        generateInitialRaceSchedule(1);
        assertTrue(Gdx.files.local(SCHEDULE_FILENAME).exists());
        readRaceSchedule();
        assertEquals(0, getNumRacesOnWeekNum(0));
        for (int week = 1; week <= WEEKS_PER_YEAR; week++) {
            assertEquals(RACES_PER_DAY, getNumRacesOnWeekNum(week));
            for (int raceNum = 1; raceNum <= RACES_PER_DAY; raceNum++) {
                for (int horseId : getRace(week, raceNum).getHorseIds()) {
                    assertFalse(Player.getHorsesOwned().contains(horseId));
                }
            }
        }
        // the first weeks of the first season hold 6 to 9 horses a race
        for (int raceNum = 1; raceNum <= RACES_PER_DAY; raceNum++) {
            assertPairedFieldOf(getRace(1, raceNum), 6, 9);
        }
    }

    /**
     * Generating from the first preseason week still fills the season through week 52, and week
     * -49 runs only horses of the maximum age.
     */
    @Test
    public void preseasonScheduleRunsOnlyHorsesOldEnoughForTheWeek() {
        generateAndRead(-49);
        assertEquals(RACES_PER_DAY, getNumRacesOnWeekNum(52));
        for (int raceNum = 1; raceNum <= RACES_PER_DAY; raceNum++) {
            Race race = getRace(-49, raceNum);
            assertPairedFieldOf(race, 6, 10);
            for (int horseId : race.getHorseIds()) {
                assertEquals(GameTuningData.HORSE_MAX_AGE, HorseManager.getHorse(horseId).getAge());
            }
        }
    }

    /**
     * The file's first line lists the unschedulable ids separated by spaces. Turning the list into
     * "[3, 7]" and stripping the brackets and commas gives "3 7" to compare. These horses are all
     * 4 or younger.
     */
    @Test
    public void readsTheSavedScheduleWithItsUnschedulableHorses() {
        generateInitialRaceSchedule(1);
        readRaceSchedule();
        String firstLine = Gdx.files.local(SCHEDULE_FILENAME).readString().split("\n")[0];
        assertFalse(getUnschedulableHorseIds().isEmpty());
        assertEquals(firstLine, getUnschedulableHorseIds().toString().replaceAll("[\\[\\],]", ""));
        for (int horseId : getUnschedulableHorseIds()) {
            assertTrue(HorseManager.getHorse(horseId).getAge() <= 4);
        }
        assertEquals(10, getRace(52, 10).getRaceNum());
    }

    /**
     * A race written and read back gives the same line, and the load returns the text after that
     * line.
     */
    @Test
    public void raceAndScheduleSaveAndLoadBackTheSame() {
        Race race = createRandomDailyJackpotRace();
        String raceLine = race.appendRaceToFileString(new StringBuilder()).toString();
        Race loadedRace = new Race();
        assertEquals("rest", loadedRace.loadRaceFromStringBuffer(raceLine + "rest"));
        assertEquals(raceLine, loadedRace.appendRaceToFileString(new StringBuilder()).toString());

        // an empty line of unschedulable horses
        Gdx.files.local(SCHEDULE_FILENAME).writeString("\n\n" + raceLine, false);
        readRaceSchedule();
        assertTrue(getUnschedulableHorseIds().isEmpty());
        // Once read from the file, the jackpot race is found as race 11 of its week.
        assertEquals(race.getHorseIds(), getRace(race.getWeekNum(), 11).getHorseIds());

        // a resave drops the weeks before the current one
        generateAndRead(1);
        List<Integer> horseIds = new ArrayList<>(getRace(3, 4).getHorseIds());
        // Moving to week 3 before the resave makes week 2 past, so it is not written, while week
        // 3's races come back unchanged.
        setDate(3, 1);
        resaveRaceSchedule();
        readRaceSchedule();
        assertNull(getRace(2, 10));
        assertEquals(horseIds, getRace(3, 4).getHorseIds());
    }

    @Test
    public void updateFillsTheCurrentWeekToItsMinimumAndSaves() {
        generateAndRead(1);
        setDate(4, 1);
        updateRaceSchedule();
        List<List<Integer>> horseIdsOfWeek = new ArrayList<>();
        for (int raceNum = 1; raceNum <= RACES_PER_DAY; raceNum++) {
            Race race = getRace(4, raceNum);
            assertPairedFieldOf(race, MIN_HORSES_PER_RACE, 9);
            // removeAll returns false only when nothing was removed, so no unschedulable horse is
            // in the race.
            assertFalse(race.getHorseIds().removeAll(getUnschedulableHorseIds()));
            horseIdsOfWeek.add(new ArrayList<>(race.getHorseIds()));
        }
        // Reading back shows the update also saved: week 3 is gone and week 4 is as updated.
        readRaceSchedule();
        assertNull(getRace(3, 1));
        for (int raceNum = 1; raceNum <= RACES_PER_DAY; raceNum++) {
            assertEquals(horseIdsOfWeek.get(raceNum - 1), getRace(4, raceNum).getHorseIds());
        }
    }

    /**
     * Starting from week 21, the Winners Classic week is still ahead; once it is current, its race
     * 10 is filled to MAX_HORSES_PER_RACE.
     */
    @Test
    public void updateFillsTheCurrentHighStakesRaceToAFullField() {
        generateAndRead(21);
        setDate(WINNERS_CLASSIC_WEEK_NUM, 1);
        updateRaceSchedule();
        assertPairedFieldOf(getRace(WINNERS_CLASSIC_WEEK_NUM, 10), MAX_HORSES_PER_RACE, MAX_HORSES_PER_RACE);
    }

    /**
     * The date stays at week 40 race 1, so the Grand Derby week remains ahead through all twelve
     * updates. Its race 10 stays at or below MAX_HORSES_PER_RACE - 2, while the week's other races
     * gain horses.
     */
    @Test
    public void updateKeepsALaterTripleThroneRaceAtEightAndFillsTheRestOfItsWeek() {
        generateAndRead(40);
        int otherRacesHorsesBefore = 0;
        for (int raceNum = 1; raceNum < RACES_PER_DAY; raceNum++) {
            otherRacesHorsesBefore += getRace(GRAND_DERBY_WEEK_NUM, raceNum).getNumHorses();
        }
        for (int update = 0; update < 12; update++) {
            updateRaceSchedule();
        }
        int otherRacesHorsesAfter = 0;
        for (int raceNum = 1; raceNum < RACES_PER_DAY; raceNum++) {
            otherRacesHorsesAfter += getRace(GRAND_DERBY_WEEK_NUM, raceNum).getNumHorses();
        }
        assertPairedFieldOf(getRace(GRAND_DERBY_WEEK_NUM, 10), 1, MAX_HORSES_PER_RACE - 2);
        assertTrue(otherRacesHorsesAfter > otherRacesHorsesBefore);
    }

    /**
     * The horse sits in race 1,1, which is past once the date is 1,2, and in future race 2,1. Only
     * the future entry goes, the horse file is written and the saved schedule no longer has it.
     */
    @Test
    public void scratchesAHorseFromTheCurrentRaceOnAndSavesOnlyWhenARaceChanged() {
        generateAndRead(1);
        Race pastRace = getRace(1, 1);
        Race futureRace = getRace(2, 1);
        int horseId = pastRace.getHorseIds().get(0);
        futureRace.enterHorse(horseId, getJockeysToEnterInRace(futureRace, 1).get(0));
        setDate(1, 2);
        removeHorseInAllFutureRaces(horseId);
        assertTrue(pastRace.isHorseInRace(horseId));
        assertFalse(futureRace.isHorseInRace(horseId));
        assertPairedFieldOf(futureRace, 0, MAX_HORSES_PER_RACE);
        FileHandle horseFile = Gdx.files.local(Horse.getSaveFileName(horseId));
        assertTrue(horseFile.exists());
        readRaceSchedule();
        assertFalse(getRace(2, 1).isHorseInRace(horseId));

        // With the horse in no future race a second call changes nothing, so nothing is saved and
        // the deleted file stays gone.
        horseFile.delete();
        removeHorseInAllFutureRaces(horseId);
        assertFalse(horseFile.exists());
    }

    @Test
    public void replacesAHorseWithAnotherThatMayRunKeepingItsJockey() {
        ownHorses(100);
        generateAndRead(1);
        Race race = getRace(2, 1);
        int horseId = race.getHorseIds().get(0);
        int jockeyId = race.getJockeyIds().get(0);
        int numHorses = race.getNumHorses();
        replaceHorseInAllFutureRaces(horseId);
        int newHorseId = race.getHorseIds().get(0);
        assertPairedFieldOf(race, numHorses, numHorses);
        assertNotEquals(horseId, newHorseId);
        assertEquals(jockeyId, (int) race.getJockeyIds().get(0));
        assertFalse(Player.getHorsesOwned().contains(newHorseId));
        assertFalse(getUnschedulableHorseIds().contains(newHorseId));
        readRaceSchedule();
        assertEquals(newHorseId, (int) getRace(2, 1).getHorseIds().get(0));
    }

    /**
     * At week 1 race 4 the next race is that very race object. Lookups past week 52 give null or
     * RACE_LENGTH_INVALID. Only race 10 of a high-stakes week is high-stakes, and given week 36
     * the next one found is the Grand Derby.
     */
    @Test
    public void looksRacesUp() {
        generateAndRead(1);
        setDate(1, 4);
        assertSame(getRace(1, 4), getNextRace());
        assertNull(getRace(53, 1));
        assertEquals(RaceLength.RACE_LENGTH_8F, getRaceLength(BRAND_NATIONAL_STAKES_WEEK_NUM, 10));
        assertEquals(RaceLength.RACE_LENGTH_INVALID, getRaceLength(53, 1));
        assertEquals(10, getLastRaceOnWeek(7).getRaceNum());
        assertNull(getLastRaceOnWeek(53));
        assertEquals(6, getNextRaceOfType(RaceType.RACE_TYPE_STAKES).getWeekNum());
        assertEquals(WINNERS_CLASSIC_WEEK_NUM, getNextHighStakesRace().getWeekNum());
        assertEquals(GRAND_DERBY_WEEK_NUM, getNextHighStakesRace(36).getWeekNum());
        assertTrue(isHighStakesRace(CYPRESS_CUP_WEEK_NUM, 10));
        assertFalse(isHighStakesRace(CYPRESS_CUP_WEEK_NUM, 9));
    }

    /**
     * Race 10 of week 6 is a plain stakes race. Race 10 of week 5, race 9 of week 25 and race 10
     * of week 0 are allowance races.
     */
    @Test
    public void tellsAndNamesRaceTypes() {
        assertEquals(RaceType.RACE_TYPE_WINNERS_CLASSIC, getRaceType(25, 10));
        assertEquals(RaceType.RACE_TYPE_LEADERS_CUP, getRaceType(30, 10));
        assertEquals(RaceType.RACE_TYPE_BRAND_NATIONAL_STAKES, getRaceType(35, 10));
        assertEquals(RaceType.RACE_TYPE_GRAND_DERBY, getRaceType(44, 10));
        assertEquals(RaceType.RACE_TYPE_CYPRESS_CUP, getRaceType(48, 10));
        assertEquals(RaceType.RACE_TYPE_BELLEFONTE_STAKES, getRaceType(52, 10));
        assertEquals(RaceType.RACE_TYPE_ALLOWANCE, getRaceType(5, 10));
        assertEquals(RaceType.RACE_TYPE_STAKES, getRaceType(6, 10));
        assertEquals(RaceType.RACE_TYPE_ALLOWANCE, getRaceType(25, 9));
        assertEquals(RaceType.RACE_TYPE_ALLOWANCE, getRaceType(0, 10));
        assertEquals("Bellefonte Stakes", getRaceTypeString(52, 10));
        assertEquals("Regular", getRaceTypeString(3, 3));
        assertEquals("Stakes", getRaceTypeString(RaceType.RACE_TYPE_STAKES));

        // Stakes races include the high-stakes ones, while plain stakes covers only
        // RACE_TYPE_STAKES. The Grand Derby is a Triple Throne race and the Brand National Stakes
        // is not.
        assertTrue(isJackpotRace(RaceType.RACE_TYPE_DAILY_JACKPOT));
        assertTrue(isRegularRace(RaceType.RACE_TYPE_ALLOWANCE));
        assertFalse(isRegularRace(RaceType.RACE_TYPE_STAKES) || isRegularRace(RaceType.RACE_TYPE_DAILY_JACKPOT));
        assertTrue(isStakesRace(RaceType.RACE_TYPE_LEADERS_CUP) && isStakesRace(RaceType.RACE_TYPE_STAKES));
        assertTrue(isRegularStakesRace(RaceType.RACE_TYPE_STAKES));
        assertFalse(isRegularStakesRace(RaceType.RACE_TYPE_LEADERS_CUP));
        assertTrue(isHighStakesRace(RaceType.RACE_TYPE_CYPRESS_CUP));
        assertFalse(isHighStakesRace(RaceType.RACE_TYPE_STAKES));
        assertTrue(isTripleThroneRace(RaceType.RACE_TYPE_GRAND_DERBY));
        assertFalse(isTripleThroneRace(RaceType.RACE_TYPE_BRAND_NATIONAL_STAKES));

        generateAndRead(1);
        // A week without a high-stakes race gives empty text.
        assertEquals("Leaders Cup", getHighStakesRaceTextOnWeek(30));
        assertEquals("", getHighStakesRaceTextOnWeek(31));
    }

    /**
     * Jockey 99 only fills the slot. A race at the current date is not counted as next: at week 1
     * race 3 the answer moves to week 2 race 1, and past both it is "None scheduled". The parsers
     * handle a negative preseason week.
     */
    @Test
    public void findsAHorsesNextRaceDate() {
        generateAndRead(1);
        getRace(1, 3).enterHorse(PLAYER_HORSE_ID, 99);
        getRace(2, 1).enterHorse(PLAYER_HORSE_ID, 99);
        assertEquals("1 3", findNextRaceDate(PLAYER_HORSE_ID));
        setDate(1, 3);
        assertEquals("2 1", findNextRaceDate(PLAYER_HORSE_ID));
        setDate(2, 2);
        assertEquals("None scheduled", findNextRaceDate(PLAYER_HORSE_ID));
        assertEquals("None scheduled", findNextRaceDate(999));
        assertEquals(-2, getRaceWeekNumFromString("-2 10"));
        assertEquals(10, getRaceNumFromString("-2 10"));
    }

    /**
     * The other player's horse, rated 79, is registered before createRace so the race can find its
     * rating. The online race holds exactly 8 horses, including both players' horses and no other
     * owned horse. It records each horse's player and has purse, fee and odds set.
     */
    @Test
    public void createsAnOnlineRaceWithThePlayersHorsesAndARandomFill() {
        ownHorses(330);
        Horse onlineHorse = new Horse("1001 4 79 90000");
        OnlineRaceData onlineRaceData = GameServices.getOnlineStateData().getOnlineRaceData();
        onlineRaceData.addPlayerHorse("other-player", onlineHorse);
        GameServices.getPostTimeOnlineGameManager().setServerPlayerHorseEntered(HorseManager.getHorse(PLAYER_HORSE_ID));

        Race race = createRace(RaceType.RACE_TYPE_ONLINE, RaceLength.RACE_LENGTH_7F, 8, List.of(onlineHorse));
        assertPairedFieldOf(race, 8, 8);
        assertTrue(race.isHorseInRace(PLAYER_HORSE_ID) && race.isHorseInRace(1001));
        for (int horseId : race.getHorseIds()) {
            assertTrue(horseId == PLAYER_HORSE_ID || !Player.getHorsesOwned().contains(horseId));
        }
        assertEquals("local-player", onlineRaceData.getPlayerIdFromHorseId(PLAYER_HORSE_ID));
        assertEquals("other-player", onlineRaceData.getPlayerIdFromHorseId(1001));
        assertTrue(race.getPurse() > 0 && race.getEntryFee() > 0);
        // the strongest horse has the shortest odds, and odds stay with their horses in the shuffle
        int onlineHorseIndex = race.getHorseIds().indexOf(1001);
        for (float odds : race.getOdds()) {
            assertTrue(race.getOdds().get(onlineHorseIndex) <= odds);
        }
        List<Float> oddsAfterShuffle = new ArrayList<>(race.getOdds());
        race.updateOdds();
        assertEquals(oddsAfterShuffle, race.getOdds());

        // A match race runs only the two players' horses, and a TreeSet sorts them for comparison.
        onlineRaceData.setMatchRace(true);
        Race matchRace = createRace(RaceType.RACE_TYPE_ONLINE, RaceLength.RACE_LENGTH_7F, 8, List.of(onlineHorse));
        assertEquals(List.of(PLAYER_HORSE_ID, 1001), new ArrayList<>(new TreeSet<>(matchRace.getHorseIds())));
    }

    /**
     * All three races share one skill rating, so only the type drives the requirement and the
     * purse.
     */
    @Test
    public void winningsRequirementAndPurseRiseWithTheRaceClass() {
        Race regular = new Race(6, 1, 60, RaceType.RACE_TYPE_ALLOWANCE, RaceLength.RACE_LENGTH_6F);
        Race stakes = new Race(6, 10, 60, RaceType.RACE_TYPE_STAKES, RaceLength.RACE_LENGTH_6F);
        Race highStakes = new Race(25, 10, 60, RaceType.RACE_TYPE_WINNERS_CLASSIC, RaceLength.RACE_LENGTH_7F);
        assertEquals(0.0f, regular.getRaceWinningsRequirement(), 0.0f);
        assertTrue(stakes.getRaceWinningsRequirement() > 0);
        assertTrue(highStakes.getRaceWinningsRequirement() > stakes.getRaceWinningsRequirement());
        regular.setPurse();
        stakes.setPurse();
        highStakes.setPurse();
        assertTrue(regular.getPurse() > 0 && stakes.getPurse() > regular.getPurse() && highStakes.getPurse() > stakes.getPurse());
    }

    /**
     * The jackpot race has exactly eight unowned horses with purse and odds already set. The retry
     * counter counts calls since its last reset.
     */
    @Test
    public void createsADailyJackpotRaceAndCountsItsRetries() {
        ownHorses(330);
        Race race = createRandomDailyJackpotRace();
        assertEquals(RaceType.RACE_TYPE_DAILY_JACKPOT, race.getRaceType());
        assertPairedFieldOf(race, GameTuningData.DAILY_JACKPOT_NUM_HORSES_IN_RACE, GameTuningData.DAILY_JACKPOT_NUM_HORSES_IN_RACE);
        for (int horseId : race.getHorseIds()) {
            assertFalse(Player.getHorsesOwned().contains(horseId));
        }
        assertTrue(race.getPurse() > 0 && race.getOdds().get(0) > 0);

        resetDailyJackpotRetryCount();
        incrementDailyJackpotRetryCount();
        incrementDailyJackpotRetryCount();
        assertEquals(2, getDailyJackpotRetryCount());
        resetDailyJackpotRetryCount();
        assertEquals(0, getDailyJackpotRetryCount());
    }
}
