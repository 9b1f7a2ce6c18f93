/*
 * Holds one world: its lock flag, its levels and a sort position.
 */
package com.galvivik.football.model;

/**
 * Object model entity for worlds.
 */
public class WorldEntity {

    public String id;
    public int isBlock; // 1 blocked 0 no blocked
    /**
     * Null when the generator in Game constructs the world, until all four of its levels are
     * built.
     */
    public LevelEntity[] levelEntityList;
    public int order;

    public WorldEntity() {
    }

    /**
     * The arguments take order before the level array, which differs from the order the fields are
     * declared in.
     */
    public WorldEntity(String id, int isBlock, int order, LevelEntity[] levelEntityList) {
        this.isBlock = isBlock;
        this.id = id;
        this.order = order;
        this.levelEntityList = levelEntityList;
    }


    public int isBlockInteger() {
        return isBlock;
    }

    public void setBlockInteger(int isBlock) {
        this.isBlock = isBlock;
    }

    /**
     * True only when the flag is exactly 1.
     */
    public boolean isBlock() {
        return isBlock == 1;
    }

    /**
     * Writes only 0 or 1.
     */
    public void setBlock(boolean block) {
        if (block)
            this.isBlock = 1;
        else
            this.isBlock = 0;
    }

    @Override
    public String toString() {
        return "id: " + id + " isBlock: " + isBlock;
    }
}
