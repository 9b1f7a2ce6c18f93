package com.galvivik.football.interfaces;

import com.galvivik.football.model.GameEntity;

/**
 * Interface specifically for notifying when we need to get the game entity (all object model info). (Load or refresh)
 */
public interface GameEntityListener {

    /**
     * Returns the game data
     * @param gameEntity
     */
    void onGameEntityGot(GameEntity gameEntity);
}
