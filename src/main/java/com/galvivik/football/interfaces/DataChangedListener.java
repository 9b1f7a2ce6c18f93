package com.galvivik.football.interfaces;

/**
 * Interface for notifying when need to do changes related with the stats and game data
 */
public interface DataChangedListener {

    /**
     * When the user score, level, world, select logo, achieved one achievement y reset something
     */
    void onDataChange();

}
