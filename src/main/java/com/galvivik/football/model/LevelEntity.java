/*
 * Holds one level's saved progress: its world key, lock flag, score, stars, logo counts, its
 * sublevels and a sort position.
 */
package com.galvivik.football.model;

/**
 * Object model entity for levels.
 */
public class LevelEntity {

    public String id;
    public String idWorldKey;
    public int isBlock; // 1 blocked 0 no blocked
    public int score;
    public int stars;
    public int logosCompleted;
    public int logosFailed;
    /**
     * Null when the generator in Game constructs the level; it is filled only after all twenty
     * sublevels of that level exist.
     */
    public SubLevelEntity[] subLevelEntityList;
    /**
     * Sort key; Game.orderLists sorts each world's levels in ascending order of this value.
     */
    public int order;

    public LevelEntity() {
    }


    public LevelEntity(String id, String idWorldKey, int isBlock, int score, int stars, int logosCompleted, int logosFailed, SubLevelEntity[] subLevelEntityList, int order) {
        this.id = id;
        this.idWorldKey = idWorldKey;
        this.isBlock = isBlock;
        this.score = score;
        this.stars = stars;
        this.logosCompleted = logosCompleted;
        this.logosFailed = logosFailed;
        this.subLevelEntityList = subLevelEntityList;
        this.order = order;
    }

    public int isBlockInteger() {
        return isBlock;
    }

    public void setBlockInteger(int isBlock) {
        this.isBlock = isBlock;
    }

    /**
     * Only a flag of exactly 1 counts as blocked, so any other stored value reads as unlocked.
     */
    public boolean isBlock() {
        return isBlock == 1;
    }

    /**
     * Writes only 0 or 1, whatever the flag held before.
     */
    public void setBlock(boolean block) {
        if (block)
            this.isBlock = 1;
        else
            this.isBlock = 0;
    }

    @Override
    public String toString() {
        return "id: " + id + " points: " + score + " logosCompleted: " + logosCompleted + " logosFailed: " + logosFailed + " stars: " + stars + " isBlock: " + isBlock + " idWorldKey: " + idWorldKey + " ORDER: " + order;
    }
}
