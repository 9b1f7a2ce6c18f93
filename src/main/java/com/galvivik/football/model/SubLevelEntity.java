/*
 * Holds one sublevel: the key of its level, its play state, its logo position and a sort position.
 */
package com.galvivik.football.model;

/**
 * Object model entity for sublevels.
 */
public class SubLevelEntity {

    /**
     * Values for the state field; the generator in Game starts every sublevel as not played.
     */
    public static final int SUBLEVEL_STATE_COMPLETED = 0;
    public static final int SUBLEVEL_STATE_FAILED = 1;
    public static final int SUBLEVEL_STATE_NO_PLAYED = 2;

    public String id;
    public String idLevelKey;
    public int state; // 0 completed 1 failed 2 not played
    public int position; // position into logo_names
    /**
     * Sort key; Game.orderLists sorts each level's sublevels in ascending order of this value.
     */
    public int order;


    public SubLevelEntity(String id, String idLevelKey, int state, int position, int order) {
        this.id = id;
        this.idLevelKey = idLevelKey;
        this.state = state;
        this.position = position;
        this.order = order;
    }

    public SubLevelEntity() {
    }

    @Override
    public String toString() {
        return "id: " + id + " state: " + state + " idLevelKey: " + idLevelKey + " POSITION: " + position + " order: " + order;
    }

}
