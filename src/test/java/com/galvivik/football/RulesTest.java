/*
 * Checks three rules against the shared Game instance and the database: the countdown seconds and
 * scratch share picked by difficulty and world, how logo positions are split among levels, and a
 * GameDB write read back. The helpers app(), loadGame() and stored() come from AppTest.
 * gameDbWritesAndReadsBack expects stored() to return what GameDB wrote.
 */
package com.galvivik.football;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galvivik.football.db.GameDB;
import com.galvivik.football.model.GameEntity;
import com.galvivik.football.model.LevelEntity;
import com.galvivik.football.model.SubLevelEntity;
import com.galvivik.football.model.WorldEntity;
import com.galvivik.football.utils.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTest {

    @Test
    public void difficultyAndWorldSetSecondsAndScratchShare() {
        // Each row is {difficulty, zero-based world, expected seconds, expected share}. Shares
        // fall with the world: 0.224 is 0.8 × 0.28 and 0.108 is 0.6 × 0.18. Seconds drop too, from
        // 16 to 12 on easy.
        Object[][] cases = {
                {Game.DIFFICULTY_EASY, 0, 16, 0.28}, {Game.DIFFICULTY_EASY, 1, 12, 0.224},
                {Game.DIFFICULTY_NORMAL, 0, 13, 0.18}, {Game.DIFFICULTY_NORMAL, 2, 7, 0.108},
                {Game.DIFFICULTY_HARD, 1, 8, 0.08}, {Game.DIFFICULTY_HARD, 2, 6, 0.06}};
        for (Object[] c : cases) {
            // Game is one shared instance, so every row sets both difficulty and world before
            // reading. A row that set only one would inherit the other from the row before.
            Game.getInstance().setDifficulty(app(), (Integer) c[0]);
            Game.WORLD_SELECTED = (Integer) c[1];
            assertEquals(c[2], Game.getInstance().getSeconds());
            // The tolerance allows for shares such as 0.224, which a double can't hold exactly.
            assertEquals((Double) c[3], Game.getInstance().getPercentage(), 1e-9);
        }
    }

    @Test
    public void eachLevelTakesItsOwnWindowOfTwentyLogos() {
        loadGame();
        GameEntity game = stored();
        for (int world = 0; world < 3; world++) {
            for (int level = 0; level < 4; level++) {
                // Slots are indexed by each sublevel's order, so a level must hold orders 0 to 19.
                // A duplicate order leaves a slot at 0 and fails the check, and an order of 20 or
                // more throws.
                int[] positions = new int[20];
                for (SubLevelEntity subLevel : game.worldEntityList[world].levelEntityList[level].subLevelEntityList)
                    positions[subLevel.order] = subLevel.position;
                // Sorting drops the link to order: only the set of positions is checked, not which
                // logo comes first.
                java.util.Arrays.sort(positions);
                // Levels take consecutive blocks of 20, world by world: world 1, level 2 gives 20
                // × (4 + 2) = 120, so positions 120 to 139. Three worlds of four levels use 0 to
                // 239.
                int first = 20 * (4 * world + level);
                for (int i = 0; i < 20; i++)
                    assertEquals(first + i, positions[i]);
            }
        }
    }

    @Test
    public void gameDbWritesAndReadsBack() {
        loadGame();
        GameEntity game = stored();
        WorldEntity world = game.worldEntityList[2];
        world.setBlock(false);
        LevelEntity level = world.levelEntityList[3];
        level.setBlock(false);
        level.score = 321;
        level.stars = 2;
        level.logosCompleted = 15;
        level.logosFailed = 4;
        SubLevelEntity subLevel = level.subLevelEntityList[7];
        subLevel.state = SubLevelEntity.SUBLEVEL_STATE_COMPLETED;
        // Each of the three entities is written by its own update call, and the connection is
        // closed before the read-back.
        GameDB gameDB = new GameDB(app());
        gameDB.updateWorld(world);
        gameDB.updateLevel(level);
        gameDB.updateSubLevel(subLevel);
        gameDB.close();

        GameEntity read = stored();
        assertEquals(0, read.worldEntityList[2].isBlock);
        LevelEntity readLevel = read.worldEntityList[2].levelEntityList[3];
        // order must stay 3, the level's index in its world, and the other five values are the
        // ones set above.
        assertArrayEquals(new int[]{0, 321, 2, 15, 4, 3},
                new int[]{readLevel.isBlock, readLevel.score, readLevel.stars, readLevel.logosCompleted, readLevel.logosFailed, readLevel.order});
        assertEquals(SubLevelEntity.SUBLEVEL_STATE_COMPLETED, readLevel.subLevelEntityList[7].state);
        // The update must leave the logo's position as it was.
        assertEquals(subLevel.position, readLevel.subLevelEntityList[7].position);
        // World 1 was not written and must still be blocked, so updateWorld changes only the world
        // it is given.
        assertEquals(1, read.worldEntityList[1].isBlock);
    }
}
