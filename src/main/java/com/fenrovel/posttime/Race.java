/*
 * A race keeps its entries in four parallel lists (horse, jockey, odds, accessory) that share one
 * index. Every method that adds, removes or reorders an entry changes all four at the same
 * position, so an index always names one whole entry. A race is written as one line with
 * appendRaceToFileString and read back with loadRaceFromStringBuffer, field for field.
 */
package com.fenrovel.posttime;

import com.fenrovel.posttime.managers.HorseManager;
import com.fenrovel.posttime.managers.RaceScheduleManager;
import com.fenrovel.posttime.util.RandHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One race: its date, type, length, skill rating, purse and entry fee, and its entries, each a
 * horse with its jockey, odds and accessory, paired by index. It is saved as one line of the race
 * schedule file.
 */
public class Race {

    public enum RaceType {
        RACE_TYPE_INVALID,
        RACE_TYPE_MAIDEN,
        RACE_TYPE_CLAIMING,
        RACE_TYPE_DAILY_JACKPOT,
        RACE_TYPE_ONLINE,
        RACE_TYPE_ALLOWANCE,
        RACE_TYPE_STAKES,
        RACE_TYPE_WINNERS_CLASSIC,
        RACE_TYPE_LEADERS_CUP,
        RACE_TYPE_BRAND_NATIONAL_STAKES,
        RACE_TYPE_GRAND_DERBY,
        RACE_TYPE_CYPRESS_CUP,
        RACE_TYPE_BELLEFONTE_STAKES
    }

    public enum RaceLength {
        RACE_LENGTH_INVALID,
        RACE_LENGTH_STRETCH,
        RACE_LENGTH_6F,
        RACE_LENGTH_7F,
        RACE_LENGTH_8F,
        RACE_LENGTH_85F
    }

    private int weekNum;
    private int raceNum;
    private int overallSkillRating;
    /**
     * Type and length stay INVALID until the full constructor or a load sets them.
     */
    private RaceType raceType = RaceType.RACE_TYPE_INVALID;
    private RaceLength raceLength = RaceLength.RACE_LENGTH_INVALID;
    private float purse = 0;
    private float entryFee = 0;

    private List<Integer> horseIds = new ArrayList<>();
    private List<Integer> jockeyIds = new ArrayList<>();
    private List<Float> odds = new ArrayList<>();
    // 0 is no accessory
    private List<Integer> accessories = new ArrayList<>();


    // an empty race, filled by loadRaceFromStringBuffer
    public Race() {
    }

    public Race(int weekNum, int raceNum, int overallSkillRating, RaceType raceType, RaceLength raceLength) {
        this.weekNum = weekNum;
        this.raceNum = raceNum;
        this.overallSkillRating = overallSkillRating;
        this.raceType = raceType;
        this.raceLength = raceLength;
    }


    // the ordinal of a random regular length: 6F, 7F or 8F
    public static int getRandomRegularRaceLengthInt() {
        // RACE_LENGTH_6F has ordinal 2, so nextInt(3) adds 0 to 2 and the result is 2, 3 or 4 (6F,
        // 7F or 8F). This only holds while those three constants stay adjacent in the enum.
        return RaceLength.RACE_LENGTH_6F.ordinal() + RandHelper.getRand().nextInt(3);
    }


    /**
     * A new entry gets odds 0 and accessory 0 until updateOdds and assignHorseAccessories run.
     */
    public void enterHorse(int horseId, int jockeyId) {
        horseIds.add(horseId);
        jockeyIds.add(jockeyId);
        odds.add(0.0f);
        accessories.add(0);
    }


    // takes the horse and its jockey out of the race; with saveSchedule the horse and the schedule are saved
    public void scratchHorse(int horseId, boolean saveSchedule) {
        // The horse must be in the race: indexOf returns -1 otherwise, and get throws. The jockey
        // is read before the removals so it can still be passed to RaceScheduleManager afterwards.
        int index = horseIds.indexOf(horseId);
        int jockeyId = jockeyIds.get(index);
        // index is an int, so this is remove by position, not by value, and all four lists drop
        // the same slot.
        horseIds.remove(index);
        jockeyIds.remove(index);
        odds.remove(index);
        accessories.remove(index);
        RaceScheduleManager.removeHorseFromRace(horseId, jockeyId, this);
        if (saveSchedule) {
            saveHorseAndSchedule(horseId);
        }
    }


    // puts a horse close to the race's skill rating in the given horse's place, with the same jockey
    public void replaceHorse(int horseId, boolean saveSchedule) {
        // The candidates start as every horse, best rating first. They then lose horses already in
        // this race, the player's horses and unschedulable horses. RaceScheduleManager draws one
        // from the rest for this race's week, skill rating and type.
        List<Integer> horsesToChooseFrom = HorseManager.getOverallSortedHorseIdList();
        horsesToChooseFrom.removeAll(horseIds);
        horsesToChooseFrom.removeAll(Player.getHorsesOwned());
        horsesToChooseFrom.removeAll(RaceScheduleManager.getUnschedulableHorseIds());
        List<Integer> newHorseIds = RaceScheduleManager.getRandomHorsesToEnterInRace(weekNum, 1, overallSkillRating, raceType, horsesToChooseFrom);
        // Only the horse id in that slot changes, so the jockey, odds and accessory stay with the
        // slot, and the odds are not recomputed. An empty draw makes get(0) throw. The horse that
        // is saved is the replaced one.
        horseIds.set(horseIds.indexOf(horseId), newHorseIds.get(0));
        if (saveSchedule) {
            saveHorseAndSchedule(horseId);
        }
    }


    /**
     * Writes the horse's own file and then rewrites the whole schedule. The id must belong to a
     * horse that HorseManager holds.
     */
    private void saveHorseAndSchedule(int horseId) {
        HorseManager.getHorse(horseId).saveHorseData();
        RaceScheduleManager.resaveRaceSchedule();
    }


    // the seasonal winnings a horse needs to enter this race
    public float getRaceWinningsRequirement() {
        // Gives 0 for regular races, 50000 for plain stakes races and 150000 for high-stakes
        // races.
        return getFigureForRaceType(0.0f, GameTuningData.STAKES_RACE_WINNINGS_REQUIREMENT, GameTuningData.HIGH_STAKES_RACE_WINNINGS_REQUIREMENT);
    }


    public void setPurse() {
        // The regular multiplier is 1, so a regular race pays just skill rating *
        // PURSE_PER_SKILL_POINT.
        purse = overallSkillRating * GameTuningData.PURSE_PER_SKILL_POINT
                * getFigureForRaceType(1.0f, GameTuningData.STAKES_RACE_PURSE_MULTIPLIER, GameTuningData.HIGH_STAKES_RACE_PURSE_MULTIPLIER);
    }


    public void setEntryFee() {
        // This reads the stored purse, so setPurse must run first; until then both the purse and
        // the fee are 0.
        entryFee = purse * GameTuningData.ENTRY_FEE_SHARE_OF_PURSE;
    }


    // picks the figure for regular races, plain stakes races or high-stakes races
    private float getFigureForRaceType(float regularFigure, float stakesFigure, float highStakesFigure) {
        // The high-stakes check comes first, then plain stakes. Every other type takes the regular
        // figure.
        if (RaceScheduleManager.isHighStakesRace(raceType)) {
            return highStakesFigure;
        } else if (RaceScheduleManager.isRegularStakesRace(raceType)) {
            return stakesFigure;
        }
        return regularFigure;
    }


    // odds against each entry from its share of the field's overall ratings, so the stronger horse is at shorter odds
    public void updateOdds() {
        // Example: with ratings 60 and 40 the total is 100, so the odds are 100/60 - 1 ≈ 0.67 and
        // 100/40 - 1 = 1.5. A lone horse gets 0. Every horse must be found either in HorseManager
        // or in the online race data.
        float totalRating = 0;
        for (int i = 0; i < horseIds.size(); i++) {
            totalRating += getHorse(horseIds.get(i)).getOverallRating();
        }
        for (int i = 0; i < horseIds.size(); i++) {
            odds.set(i, totalRating / getHorse(horseIds.get(i)).getOverallRating() - 1.0f);
        }
    }


    // other players' horses are not held by HorseManager, they are registered with the online race
    private Horse getHorse(int horseId) {
        Horse horse = HorseManager.getHorse(horseId);
        if (horse == null) {
            horse = GameServices.getOnlineStateData().getOnlineRaceData().getHorse(horseId);
        }
        return horse;
    }


    public void assignHorseAccessories() {
        // nextInt(6) gives 0 to 5. Entries added after this call keep 0.
        for (int i = 0; i < accessories.size(); i++) {
            accessories.set(i, RandHelper.getRand().nextInt(GameTuningData.NUM_HORSE_ACCESSORIES));
        }
    }


    // shuffles the entries, each horse keeping its jockey, odds and accessory
    public void randomizePostPositionOrder() {
        // The permutation is built once and applied to all four lists, which is what keeps each
        // entry together.
        List<Integer> postPositionOrder = new ArrayList<>();
        for (int i = 0; i < horseIds.size(); i++) {
            postPositionOrder.add(i);
        }
        // This uses the shared Random, so a seeded RandHelper gives the same post positions every
        // run.
        Collections.shuffle(postPositionOrder, RandHelper.getRand());
        reorder(horseIds, postPositionOrder);
        reorder(jockeyIds, postPositionOrder);
        reorder(odds, postPositionOrder);
        reorder(accessories, postPositionOrder);
    }


    private static <T> void reorder(List<T> entryList, List<Integer> order) {
        // The list is copied first because slots are overwritten while old entries are still being
        // read. Position i takes the old entry at order[i]: order [2,0,1] on [a,b,c] gives
        // [c,a,b].
        List<T> oldEntryList = new ArrayList<>(entryList);
        for (int i = 0; i < order.size(); i++) {
            entryList.set(i, oldEntryList.get(order.get(i)));
        }
    }


    // one line: week, race, skill rating, type, length, purse, entry fee, then horse, jockey, odds and accessory of each entry
    public StringBuilder appendRaceToFileString(StringBuilder raceScheduleSB) {
        // Enums are written by name, so renaming or removing a constant makes older lines fail
        // valueOf when they are read back.
        raceScheduleSB.append(weekNum).append(' ').append(raceNum).append(' ').append(overallSkillRating).append(' ')
                .append(raceType).append(' ').append(raceLength).append(' ').append(purse).append(' ').append(entryFee);
        for (int i = 0; i < horseIds.size(); i++) {
            raceScheduleSB.append(' ').append(horseIds.get(i)).append(' ').append(jockeyIds.get(i))
                    .append(' ').append(odds.get(i)).append(' ').append(accessories.get(i));
        }
        return raceScheduleSB.append('\n');
    }


    // reads the first race of the text and returns the rest
    public String loadRaceFromStringBuffer(String raceScheduleString) {
        // Each race must end with '\n': with none, indexOf gives -1 and substring throws. Fields
        // are split on single spaces, matching how they were appended.
        int lineEnd = raceScheduleString.indexOf('\n');
        String[] fields = raceScheduleString.substring(0, lineEnd).split(" ");
        weekNum = Integer.parseInt(fields[0]);
        raceNum = Integer.parseInt(fields[1]);
        overallSkillRating = Integer.parseInt(fields[2]);
        raceType = RaceType.valueOf(fields[3]);
        raceLength = RaceLength.valueOf(fields[4]);
        purse = Float.parseFloat(fields[5]);
        entryFee = Float.parseFloat(fields[6]);
        // Entries follow the seven fixed fields in groups of four, and a line of exactly seven
        // fields has none. The lists are appended to, so the load expects a freshly built Race.
        for (int i = 7; i < fields.length; i += 4) {
            horseIds.add(Integer.parseInt(fields[i]));
            jockeyIds.add(Integer.parseInt(fields[i + 1]));
            odds.add(Float.parseFloat(fields[i + 2]));
            accessories.add(Integer.parseInt(fields[i + 3]));
        }
        // The remainder can go straight to the next Race, reading a schedule one line at a time.
        return raceScheduleString.substring(lineEnd + 1);
    }


    public boolean isHorseInRace(int horseId) {
        return horseIds.contains(horseId);
    }

    public int getNumHorses() {
        return horseIds.size();
    }

    // the race's own list, so whoever holds it follows later entries and scratches
    public List<Integer> getHorseIds() {
        return horseIds;
    }

    public List<Integer> getJockeyIds() {
        return jockeyIds;
    }

    public List<Float> getOdds() {
        return odds;
    }

    public int getWeekNum() {
        return weekNum;
    }

    public int getRaceNum() {
        return raceNum;
    }

    public int getOverallSkillRating() {
        return overallSkillRating;
    }

    public RaceType getRaceType() {
        return raceType;
    }

    public RaceLength getRaceLength() {
        return raceLength;
    }

    public float getPurse() {
        return purse;
    }

    public float getEntryFee() {
        return entryFee;
    }
}
