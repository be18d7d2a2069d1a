/*
 * Stand-in for the platform's online game service, a host that this machine does not have: one
 * local player, signed in under the id that it is given. It connects to nothing.
 */
package com.fenrovel.posttime.online;

public class LocalOnlineService implements OnlineService {

    private String localPlayerId;

    public LocalOnlineService(String playerId) {
        localPlayerId = playerId;
    }

    @Override
    public String getLocalPlayerId() {
        return localPlayerId;
    }
}
