/*
 * One shared static Random; seeding it, as the tests do, makes every draw repeatable.
 */
package com.fenrovel.posttime.util;

import java.util.Random;

public class RandHelper {

    // the game's one source of random numbers
    private static Random rand = new Random();

    public static Random getRand() {
        return rand;
    }
}
