/*
 * The constructor parses a horse's four fields from one space-separated line, and saveHorseData
 * writes them back in the same order. That lets a saved file be read back by the same constructor,
 * which is how HorseManager picks up a saved horse.
 */
package com.fenrovel.posttime;

import com.badlogic.gdx.Gdx;

/**
 * A horse, read from and saved as one line of data: id, age, overall rating and seasonal winnings.
 */
public class Horse {

    private static String HORSE_SAVE_FOLDER = "game/horses/";

    private int id;
    private int age;
    private float overallRating;
    private float seasonalWinnings;

    /**
     * The line is trimmed first, so a trailing newline or carriage return does not spoil the last
     * number. Fields past the fourth are ignored. Fewer than four fields, or a double space, which
     * yields an empty field, makes the parse throw.
     */
    public Horse(String dataLine) {
        String[] fields = dataLine.trim().split(" ");
        id = Integer.parseInt(fields[0]);
        age = Integer.parseInt(fields[1]);
        overallRating = Float.parseFloat(fields[2]);
        seasonalWinnings = Float.parseFloat(fields[3]);
    }

    // the local file that a saved horse is written to, and that HorseManager reads back
    public static String getSaveFileName(int horseId) {
        return HORSE_SAVE_FOLDER + horseId + ".hrs";
    }

    public void saveHorseData() {
        // Overwrites the file (append is false) with exactly the line the constructor reads.
        Gdx.files.local(getSaveFileName(id)).writeString(id + " " + age + " " + overallRating + " " + seasonalWinnings, false);
    }

    public int getId() {
        return id;
    }

    public int getAge() {
        return age;
    }

    public float getOverallRating() {
        return overallRating;
    }

    public float getSeasonalWinnings() {
        return seasonalWinnings;
    }
}
