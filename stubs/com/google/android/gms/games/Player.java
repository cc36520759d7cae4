// Stand-in for Play Games Services v2: the signed-in player.
package com.google.android.gms.games;

public class Player {
    private final String playerId;
    private final String displayName;
    private final String title;
    private final long retrievedTimestamp;

    public Player(String playerId, String displayName, String title, long retrievedTimestamp) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.title = title;
        this.retrievedTimestamp = retrievedTimestamp;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTitle() {
        return title;
    }

    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }
}
