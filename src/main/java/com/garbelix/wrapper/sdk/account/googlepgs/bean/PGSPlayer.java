/*
 * Mutable holder for a Play Games player's id, display name, title and retrieval time, filled
 * field by field through setters.
 */
package com.garbelix.wrapper.sdk.account.googlepgs.bean;

/**
 * The signed-in Play Games player.
 */
public class PGSPlayer {
    private String playerId;
    private String displayName;
    private String title;
    /**
     * Stored as given with no check; it stays 0 until set, and the string fields stay null until
     * set.
     */
    private long retrievedTimestamp;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }

    public void setRetrievedTimestamp(long retrievedTimestamp) {
        this.retrievedTimestamp = retrievedTimestamp;
    }
}
