package com.galvivik.football.model;

/**
 * Object model entity for the game.
 */
public class GameEntity {

    public WorldEntity[] worldEntityList;
    public String id;

    /**
     * These are the worlds list of the game.
     * @param worldEntityList
     */
    public GameEntity(WorldEntity[] worldEntityList) {
        // Keeps the given array as is; Game.orderLists later sorts it in place by order.
        this.worldEntityList = worldEntityList;
    }

    public GameEntity() {
    }
}
