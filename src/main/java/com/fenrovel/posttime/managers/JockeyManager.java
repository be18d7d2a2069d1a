/*
 * Jockeys exist only as ids 1 to NUM_JOCKEYS (1 to 24), and each call builds a fresh list the
 * caller may change.
 */
package com.fenrovel.posttime.managers;

import com.fenrovel.posttime.GameTuningData;

import java.util.ArrayList;
import java.util.List;

public class JockeyManager {

    // a new list of every jockey id, in id order
    public static List<Integer> getAllJockeysById() {
        List<Integer> jockeyIds = new ArrayList<>();
        for (int jockeyId = 1; jockeyId <= GameTuningData.NUM_JOCKEYS; jockeyId++) {
            jockeyIds.add(jockeyId);
        }
        return jockeyIds;
    }
}
