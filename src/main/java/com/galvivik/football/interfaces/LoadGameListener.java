package com.galvivik.football.interfaces;

/**
 * Interface specifically for notifying when game has been loaded this process use a async task.
 */
public interface LoadGameListener {

    /**
     * When the game has been loaded
     * @param gameEntity
     */
    void onGameLoaded(Integer gameEntity);

    /**
     * While doing progress loading data.
     * @param progress
     */
    void onProgress(int progress);
}
