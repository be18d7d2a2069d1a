/*
 * loadHorses fills two views of the same horses, a map by id and a list by rating, and every
 * lookup here reads them; until it runs they are empty. The winnings order starts from the rating
 * order, and List.sort is stable, so horses with equal winnings stay best-rated first.
 */
package com.fenrovel.posttime.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.fenrovel.posttime.Horse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the game's horses, loaded from the shipped horse data. A horse that was saved locally is
 * read from its own file in place of its shipped line. Every list returned is new.
 */
public class HorseManager {

    private static String HORSE_DATA_FILENAME = "data/horses.txt";

    private static HashMap<Integer, Horse> horseIdToHorseMap = new HashMap<>();
    // best overall rating first
    private static List<Horse> overallSortedHorseList = new ArrayList<>();

    public static void loadHorses() {
        // Both views are cleared first, so loading a second time replaces the horses instead of
        // duplicating them.
        horseIdToHorseMap.clear();
        overallSortedHorseList.clear();
        // split drops trailing empty strings, so a final newline is harmless, and Horse trims each
        // line, which also strips a carriage return. A blank line in the middle fails to parse.
        String[] dataLines = Gdx.files.internal(HORSE_DATA_FILENAME).readString().split("\n");
        for (int i = 0; i < dataLines.length; i++) {
            Horse horse = new Horse(dataLines[i]);
            FileHandle savedHorse = Gdx.files.local(Horse.getSaveFileName(horse.getId()));
            if (savedHorse.exists()) {
                // The saved file is read whole as one horse line, and the map key is the id stored
                // in that file.
                horse = new Horse(savedHorse.readString());
            }
            horseIdToHorseMap.put(horse.getId(), horse);
            overallSortedHorseList.add(horse);
        }
        // A stable descending sort, so equal ratings keep their file order.
        overallSortedHorseList.sort(Comparator.comparingDouble(Horse::getOverallRating).reversed());
    }

    // null for an id that no horse has
    public static Horse getHorse(int horseId) {
        return horseIdToHorseMap.get(horseId);
    }

    public static List<Horse> getOverallSortedHorseList() {
        return new ArrayList<>(overallSortedHorseList);
    }

    public static List<Integer> getOverallSortedHorseIdList() {
        return getHorseIdList(overallSortedHorseList);
    }

    // most seasonal winnings first
    public static List<Integer> getSeasonalWinningsSortedHorseIdList() {
        List<Horse> horseList = getOverallSortedHorseList();
        horseList.sort(Comparator.comparingDouble(Horse::getSeasonalWinnings).reversed());
        return getHorseIdList(horseList);
    }

    // the numHorses horses with the most seasonal winnings
    public static List<Integer> getRankedHorseIdList(int numHorses) {
        // A numHorses larger than the number of horses makes subList throw. Copying the subList
        // view returns a plain list.
        return new ArrayList<>(getSeasonalWinningsSortedHorseIdList().subList(0, numHorses));
    }

    // the numHorses ids of fromHorseIds whose overall rating is closest to the given rating
    public static List<Integer> getClosestHorsesToOverallRating(float overallRating, int numHorses, List<Integer> fromHorseIds) {
        List<Integer> closestHorseIds = new ArrayList<>(fromHorseIds);
        // Ranks by distance from the target: for target 60, ratings 58, 63 and 70 are 2, 3 and 10
        // away. Equal distances keep their input order. Every id must belong to a loaded horse. A
        // numHorses beyond the list size returns all of them.
        closestHorseIds.sort(Comparator.comparingDouble(horseId -> Math.abs(getHorse(horseId).getOverallRating() - overallRating)));
        return new ArrayList<>(closestHorseIds.subList(0, Math.min(numHorses, closestHorseIds.size())));
    }

    private static List<Integer> getHorseIdList(List<Horse> horseList) {
        List<Integer> horseIdList = new ArrayList<>();
        for (int i = 0; i < horseList.size(); i++) {
            horseIdList.add(horseList.get(i).getId());
        }
        return horseIdList;
    }
}
