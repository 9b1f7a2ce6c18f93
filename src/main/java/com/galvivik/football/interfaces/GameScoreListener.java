package com.galvivik.football.interfaces;

/**
 * Interface specifically for notifying when we need to get the score of the user (when the round finished)
 */
public interface GameScoreListener {

    /**
     * Returns the score
     * @param score
     */
    void onGameScoreGot(Integer score);

}
