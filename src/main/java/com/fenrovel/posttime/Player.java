package com.fenrovel.posttime;

import java.util.ArrayList;
import java.util.List;

public class Player {

    private static List<Integer> horsesOwned = new ArrayList<>();

    // the ids of the player's horses; the game adds and removes them through this list
    public static List<Integer> getHorsesOwned() {
        return horsesOwned;
    }
}
