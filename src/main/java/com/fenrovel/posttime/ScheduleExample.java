/*
 * Runs once inside a headless libGDX application and then exits. create() sets up services,
 * horses, the owned horse and the date, then loads or generates the schedule and brings it up to
 * that date. It then prints lookups and two freshly built races. GameServices and HorseManager
 * must be ready before races are read or odds computed. The other player's horse must be
 * registered before createRace so that its rating can be found.
 */
package com.fenrovel.posttime;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.fenrovel.posttime.managers.HorseManager;
import com.fenrovel.posttime.managers.RaceScheduleManager;
import com.fenrovel.posttime.online.LocalOnlineService;

import java.util.List;

/**
 * Starts the race schedule without a window: does the game's part of starting the season, prints
 * the coming races, then builds and prints a daily jackpot race and an online race.
 */
public class ScheduleExample extends ApplicationAdapter {

    /**
     * This horse is added to the owned list before the schedule is read or generated.
     */
    private static final int PLAYER_HORSE_ID = 1;

    public static void main(String[] args) {
        // The headless backend calls create() without opening a window.
        new HeadlessApplication(new ScheduleExample(), new HeadlessApplicationConfiguration());
    }

    @Override
    public void create() {
        GameServices.init(new LocalOnlineService("player-1"));
        HorseManager.loadHorses();
        Player.getHorsesOwned().add(PLAYER_HORSE_ID);
        Settings.setSeasonNum(1);
        Settings.setWeekNum(1);
        Settings.setRaceNum(1);

        // a saved schedule is read, else a new one is generated from this week
        RaceScheduleManager.readRaceSchedule();
        // A null unschedulable list is what marks a missing schedule here. After generating, the
        // file is read again to load what was written.
        if (RaceScheduleManager.getUnschedulableHorseIds() == null) {
            System.out.println("No saved schedule: generating one from week 1");
            RaceScheduleManager.generateInitialRaceSchedule(Settings.getWeekNum());
            RaceScheduleManager.readRaceSchedule();
        } else {
            System.out.println("Read the saved schedule");
        }
        // Brings the loaded schedule up to the date set above before any lookup.
        RaceScheduleManager.updateRaceSchedule();

        Race nextRace = RaceScheduleManager.getNextRace();
        printRace("Next race", RaceScheduleManager.getRaceTypeString(nextRace.getRaceType()), nextRace);
        Race highStakesRace = RaceScheduleManager.getNextHighStakesRace();
        printRace("Next high-stakes race", RaceScheduleManager.getHighStakesRaceTextOnWeek(highStakesRace.getWeekNum()), highStakesRace);
        // This assumes week 2 race 1 has at least one horse, since get(0) throws otherwise. The
        // answer is "week race" text or "None scheduled".
        int horseId = RaceScheduleManager.getRace(2, 1).getHorseIds().get(0);
        System.out.println("Next race of horse " + horseId + " (week race): " + RaceScheduleManager.findNextRaceDate(horseId));

        printRace("Daily jackpot race", "Daily Jackpot", RaceScheduleManager.createRandomDailyJackpotRace());

        // the player enters a horse, and the online service delivers another player's horse
        GameServices.getPostTimeOnlineGameManager().setServerPlayerHorseEntered(HorseManager.getHorse(PLAYER_HORSE_ID));
        Horse otherPlayerHorse = new Horse("1001 4 66 90000");
        GameServices.getOnlineStateData().getOnlineRaceData().addPlayerHorse("player-2", otherPlayerHorse);
        // The online race takes the other player's horse directly and the local player's horse
        // from the manager.
        Race onlineRace = RaceScheduleManager.createRace(Race.RaceType.RACE_TYPE_ONLINE, Race.RaceLength.RACE_LENGTH_7F, 8, List.of(otherPlayerHorse));
        printRace("Online race", "Online", onlineRace);

        // Without this the headless application keeps running after create() returns.
        Gdx.app.exit();
    }

    private static void printRace(String title, String typeName, Race race) {
        System.out.println();
        System.out.println(title + ": week " + race.getWeekNum() + ", race " + race.getRaceNum() + ", " + typeName + ", "
                + race.getRaceLength().name().substring("RACE_LENGTH_".length()));
        // The purse and odds are printed only when above 0, since an unset purse is 0 and new
        // entries have odds 0.
        if (race.getPurse() > 0) {
            System.out.printf("  purse %.0f, entry fee %.0f%n", race.getPurse(), race.getEntryFee());
        }
        for (int i = 0; i < race.getNumHorses(); i++) {
            String odds = race.getOdds().get(i) > 0 ? String.format(", odds %.1f-1", race.getOdds().get(i)) : "";
            System.out.println("  " + (i + 1) + ". horse " + race.getHorseIds().get(i) + " ridden by jockey " + race.getJockeyIds().get(i) + odds);
        }
    }
}
