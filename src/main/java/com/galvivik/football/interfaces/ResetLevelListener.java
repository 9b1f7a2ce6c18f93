package com.galvivik.football.interfaces;

/**
 * Interface for notifying when game has been reseted
 */
public interface ResetLevelListener {

    /**
     * When the game has been reseted
     */
    void onGameReseted();
}
