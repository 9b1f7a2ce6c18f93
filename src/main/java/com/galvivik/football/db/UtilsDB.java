/*
 * Wraps each database write in its own short-lived GameDB: the add methods open, write and close
 * on the caller's thread, while the update methods do the same on a new background thread and
 * return at once. No method reports success or failure, and any exception from opening, writing or
 * closing is caught and dropped. resetLevel reads the current game state through Game, zeroes the
 * selected level's progress and hands the write to updateLevel before calling its listener.
 */
package com.galvivik.football.db;

import android.content.Context;

import com.galvivik.football.interfaces.GameEntityListener;
import com.galvivik.football.interfaces.ResetLevelListener;
import com.galvivik.football.model.GameEntity;
import com.galvivik.football.model.LevelEntity;
import com.galvivik.football.model.SubLevelEntity;
import com.galvivik.football.model.WorldEntity;
import com.galvivik.football.utils.Game;

public class UtilsDB {

    /**
     * Runs on the calling thread, so the caller blocks until the write and close finish, and
     * nothing tells it whether the write happened.
     */
    public static void addWorld(Context context, WorldEntity worldEntity) {
        GameDB gameDB = null;

        try {
            gameDB = new GameDB(context);
            gameDB.addWorld(worldEntity);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Closing in finally releases the database whether or not the write threw; any
            // exception from close, including when construction failed and gameDB is still null,
            // goes to the empty catch.
            try {
                gameDB.close();
            } catch (Exception e) {

            }
        }
    }

    public static void addLevel(Context context, LevelEntity levelEntity) {
        GameDB gameDB = null;

        try {
            gameDB = new GameDB(context);
            gameDB.addLevel(levelEntity);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                gameDB.close();
            } catch (Exception e) {

            }
        }
    }

    public static void addSubLevel(Context context, SubLevelEntity subLevelEntity) {
        GameDB gameDB = null;

        try {
            gameDB = new GameDB(context);
            gameDB.addSubLevel(subLevelEntity);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                gameDB.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Each call starts a new thread with its own GameDB, so two quick updates can run at the same
     * time and finish in either order.
     */
    public static void updateWorld(final Context context, final WorldEntity worldEntity) {
        new Thread(new Runnable() {
            public void run() {
                GameDB gameDB = null;

                try {
                    gameDB = new GameDB(context);
                    gameDB.updateWorld(worldEntity);
                } catch (Exception e) {
                    e.getMessage();
                } finally {
                    try {
                        gameDB.close();
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    public static void updateLevel(final Context context, final LevelEntity levelEntity) {
        new Thread(new Runnable() {
            public void run() {
                GameDB gameDB = null;

                try {
                    gameDB = new GameDB(context);
                    gameDB.updateLevel(levelEntity);
                } catch (Exception e) {
                    e.getMessage();
                } finally {
                    try {
                        gameDB.close();
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    public static void updateSubLevel(final Context context, final SubLevelEntity subLevelEntity) {
        new Thread(new Runnable() {
            public void run() {
                GameDB gameDB = null;

                try {
                    gameDB = new GameDB(context);
                    gameDB.updateSubLevel(subLevelEntity);
                } catch (Exception e) {
                    e.getMessage();
                } finally {
                    try {
                        gameDB.close();
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    public static void resetLevel(final Context context, final ResetLevelListener resetLevelListener) {
        Game.getInstance().getGameEntity(context, new GameEntityListener() {
            @Override
            public void onGameEntityGot(GameEntity gameEntity) {
                // The indices are read inside the callback, so the level changed is the one
                // selected when the game state is delivered.
                LevelEntity levelEntity = gameEntity.worldEntityList[Game.WORLD_SELECTED].levelEntityList[Game.LEVEL_SELECTED];

                levelEntity.logosCompleted = 0;
                levelEntity.logosFailed = 0;
                levelEntity.score = 0;
                levelEntity.stars = 0;

                // updateLevel only starts the write thread, so the listener below runs before the
                // reset is stored and is called even if that write later fails.
                UtilsDB.updateLevel(context, levelEntity);

                resetLevelListener.onGameReseted();
            }
        });
    }

}
