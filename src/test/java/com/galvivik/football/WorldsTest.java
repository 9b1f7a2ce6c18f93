/*
 * Drives the worlds screen, opened from MenuActivity's start button, under Robolectric. It checks
 * what the pager pages, star counter and dots show, when stars or coins unlock worlds 2 and 3, and
 * what the unlock and level-info dialogs do, also after the activity is rebuilt or stopped. Game
 * values are set either on inPlay() before the screen opens, or through GameDB followed by
 * freshGame() and loadGame(). The helpers open the screen, pick a page by its world number, and
 * read texts and drawable ids from the views they find.
 */
package com.galvivik.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galvivik.football.db.GameDB;
import com.galvivik.football.model.LevelEntity;
import com.galvivik.football.shop.ShopActivity;
import com.galvivik.football.utils.Game;
import com.galvivik.scratch.football.quiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WorldsTest extends AppTest {

    /**
     * Kept so a test can later rebuild or stop the same activity.
     */
    private ActivityController<MenuActivity> controller;
    /**
     * Reassigned after each rebuild, since views found through an older instance belong to a dead
     * screen.
     */
    private FragmentActivity menu;

    private void openWorlds() {
        // Written before the activity is built, so the menu starts with the how-to-play flag
        // already true.
        prefs().edit().putBoolean("pref_how_to_play_shown1", true).apply();
        controller = Robolectric.buildActivity(MenuActivity.class).setup();
        menu = controller.get();
        // idle() after each step lets posted work, such as committed fragment transactions, finish
        // before the next step.
        idle();
        menu.findViewById(R.id.btn_start_game).performClick();
        idle();
    }

    /** Turns the device: the screen is built again from its saved state. */
    private void recreate() {
        // The controller saves instance state and restores it into the new activity, so fragments
        // and dialogs come back from that state.
        controller.recreate();
        menu = controller.get();
        idle();
    }

    /**
     * world counts from 1 while the pager counts from 0, so page(2) selects item 1. Choosing a
     * page also changes the selected world, which worldPagesShowStarsFiguresLocksAndDots checks
     * through WORLD_SELECTED.
     */
    private View page(int world) {
        ((ViewPager) menu.findViewById(R.id.pager)).setCurrentItem(world - 1);
        idle();
        Fragment worlds = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The pager also keeps neighbouring pages alive, in no set order, so the page is picked by
        // the number at the end of its title, such as " 2" for world 2.
        for (Fragment page : worlds.getChildFragmentManager().getFragments()) {
            TextView name = page.getView().findViewById(R.id.txtWorld);
            if (name.getText().toString().endsWith(" " + world))
                return page.getView();
        }
        // Reached only when no live page carries that number.
        throw new AssertionError("no page " + world);
    }

    /** The worlds screen with that many coins, and world 2's unlock dialog opened on it. */
    private View unlockDialog(int coins) {
        loadGame();
        // Coins are written to preferences before the screen opens, so the dialog sees that
        // balance.
        prefs().edit().putInt("pref_coins", coins).apply();
        openWorlds();
        page(2).findViewById(R.id.btnUnlock).performClick();
        return dialog(menu, "unlockLevelDialog");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int image(View view, int id) {
        // Robolectric records the resource id a drawable was made from, so images are compared by
        // R.drawable ids rather than by pixels.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Spreads a total over world 1's levels, at most 3 each, and puts the rest on world 2's first
     * level. With world 1's four levels, setStars(7) gives 3, 3, 1, 0, and setStars(16) fills
     * world 1 with 12 and puts 4 on world 2.
     */
    private static void setStars(int stars) {
        for (LevelEntity level : inPlay().worldEntityList[0].levelEntityList) {
            level.stars = Math.min(3, stars);
            stars -= level.stars;
        }
        inPlay().worldEntityList[1].levelEntityList[0].stars = stars;
    }

    @Test
    public void worldPagesShowStarsFiguresLocksAndDots() {
        loadGame();
        LevelEntity first = inPlay().worldEntityList[0].levelEntityList[0];
        first.stars = 3;
        first.score = 900;
        first.logosCompleted = 20;
        LevelEntity second = inPlay().worldEntityList[0].levelEntityList[1];
        second.isBlock = 0;
        second.stars = 1;
        second.score = 100;
        second.logosCompleted = 6;
        second.logosFailed = 14;
        openWorlds();

        assertEquals(3, ((ViewPager) menu.findViewById(R.id.pager)).getAdapter().getCount());
        // 4 is the first level's 3 stars plus the second's 1. The counter sits outside the pages,
        // so it is read from the whole window, and its text ends with a space.
        assertEquals("4/36 ", text(menu.getWindow().getDecorView(), R.id.txtStars));
        View world1 = page(1);
        // World totals add up the levels: 900 + 100 for score, 20 + 6 completed, and the 14
        // failed.
        assertEquals("1000", text(world1, R.id.txtWorldScore));
        assertEquals("26", text(world1, R.id.txtLogosCompletedWorld));
        assertEquals("14", text(world1, R.id.txtLogosFailedWorld));
        View level1 = world1.findViewById(R.id.lySubWorld1);
        View level2 = world1.findViewById(R.id.lySubWorld2);
        View level3 = world1.findViewById(R.id.lySubWorld3);
        assertEquals(R.drawable.btn_below, shadowOf(level1.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.btn_below_selected, shadowOf(level3.getBackground()).getCreatedFromResId());
        // At 3 stars level 1's third star is on. Level 2, with 1 star, has its first star on and
        // its second off.
        assertEquals(R.drawable.ic_rating, image(level1, R.id.imgStar3));
        assertEquals(R.drawable.ic_rating, image(level2, R.id.imgStar1));
        assertEquals(R.drawable.ic_rating_off, image(level2, R.id.imgStar2));
        assertEquals("2", text(level2, R.id.txtWorldNumber));
        // World 1 is open, so its lock cover is hidden. World 2's cover shows and asks for 8
        // stars.
        assertEquals(View.GONE, world1.findViewById(R.id.include_unlock_world).getVisibility());
        // The dots follow the selected page: dot 0 now, dot 1 after page(2).
        assertEquals(R.drawable.ic_dot_select, image(menu.getWindow().getDecorView(), R.id.imgDot0));

        View world2 = page(2);
        assertEquals(1, Game.WORLD_SELECTED);
        assertEquals(R.drawable.ic_dot_select, image(menu.getWindow().getDecorView(), R.id.imgDot1));
        assertEquals(R.drawable.ic_dot_no_select, image(menu.getWindow().getDecorView(), R.id.imgDot0));
        assertEquals(View.VISIBLE, world2.findViewById(R.id.include_unlock_world).getVisibility());
        assertEquals("8", text(world2, R.id.txtStarsNeeded));
    }

    @Test
    public void starsUnlockWorldTwoAtEightAndThreeAtSixteen() {
        loadGame();
        // Rows are {total stars, expected isBlock of world 2, expected isBlock of world 3}. 7 and
        // 8 bracket world 2's threshold, and 15 and 16 bracket world 3's. All rows share one
        // loaded game and rise in order, so no row needs a world to lock again.
        int[][] starsLocks = {{7, 1, 1}, {8, 0, 1}, {15, 0, 1}, {16, 0, 0}};
        for (int[] sl : starsLocks) {
            setStars(sl[0]);
            // Each row opens a new screen, and the in-play locks are read right after it opens.
            openWorlds();
            assertEquals(sl[1], inPlay().worldEntityList[1].isBlock);
            assertEquals(sl[2], inPlay().worldEntityList[2].isBlock);
            // The page's lock cover must agree with world 2's lock.
            assertEquals(sl[1] == 1 ? View.VISIBLE : View.GONE, page(2).findViewById(R.id.include_unlock_world).getVisibility());
        }
    }

    @Test
    public void hundredCoinsUnlockAWorld() {
        // Exactly 100 coins is enough, so the shop button stays hidden.
        View unlock = unlockDialog(100);
        assertEquals(View.GONE, unlock.findViewById(R.id.btnGetMoreCoinsUnlock).getVisibility());
        unlock.findViewById(R.id.btnUnlockDialog).performClick();
        // The unlock spends all 100 coins in one go.
        assertEquals(0, prefs().getInt("pref_coins", -1));
        // The stored world changes some time after the click, so the database is polled until
        // world 2 reads unblocked.
        waitFor(() -> !stored().worldEntityList[1].isBlock());
        // After the unlock the same button closes the dialog
        // (worldPagesAndTheUnlockDialogOutliveATurn checks that the fragment is gone), and page 2
        // then drops its lock cover.
        unlock.findViewById(R.id.btnGetMoreCoinsUnlock).performClick();
        idle();
        assertEquals(View.GONE, page(2).findViewById(R.id.include_unlock_world).getVisibility());
    }

    @Test
    public void worldPagesAndTheUnlockDialogOutliveATurn() {
        unlockDialog(100);
        recreate();
        // The rebuilt pages still show that world 2 needs 8 stars.
        assertEquals("8", text(page(2), R.id.txtStarsNeeded));
        // Paging to world 3 and back to world 1 rebuilds page fragments. The restored dialog must
        // still unlock world 2, not the world now selected.
        page(3);
        page(1);
        View unlock = dialog(menu, "unlockLevelDialog");
        unlock.findViewById(R.id.btnUnlockDialog).performClick();
        waitFor(() -> !stored().worldEntityList[1].isBlock());
        unlock.findViewById(R.id.btnGetMoreCoinsUnlock).performClick();
        idle();
        // Dismissing must remove the fragment, not just hide it.
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("unlockLevelDialog"));
    }

    @Test
    public void shortOfCoinsTheUnlockDialogOffersOnlyMoreCoins() {
        // One coin short, only the shop button is left.
        View unlock = unlockDialog(99);
        assertEquals(View.GONE, unlock.findViewById(R.id.btnUnlockDialog).getVisibility());
        unlock.findViewById(R.id.btnGetMoreCoinsUnlock).performClick();
        // MenuTest.started() reports the activity last asked to start: the shop opens and world 2
        // stays blocked.
        assertEquals(ShopActivity.class.getName(), MenuTest.started());
        assertTrue(stored().worldEntityList[1].isBlock());
    }

    @Test
    public void levelInfoPlaysFromTheNextLogoAndResetsTheLevel() {
        loadGame();
        // The progress is written straight to the database, not to the game in play.
        LevelEntity level = stored().worldEntityList[0].levelEntityList[0];
        level.logosCompleted = 12;
        level.logosFailed = 5;
        level.score = 700;
        level.stars = 1;
        GameDB gameDB = new GameDB(app());
        gameDB.updateLevel(level);
        gameDB.close();
        // freshGame() and then loadGame() make the screen read the stored level rather than the
        // copy edited above.
        freshGame();
        loadGame();
        // World 3 was chosen on an earlier visit; the first page now shows world 1.
        Game.WORLD_SELECTED = 2;
        openWorlds();

        page(1).findViewById(R.id.lySubWorld1).performClick();
        View info = dialog(menu, "infoLevelDialog");
        assertEquals("World 1", text(info, R.id.txt_world));
        // 17 of 20 is 12 completed plus 5 failed, so a failed logo counts as done.
        assertEquals("17/20", text(info, R.id.txtSubLevelsCompleted));
        assertEquals("700", text(info, R.id.txtScoreInfoLevel));
        assertEquals("12", text(info, R.id.txtLogosCompleted));
        assertEquals("5", text(info, R.id.txtLogosFailed));
        assertEquals(R.drawable.stars_big_1_on, image(info, R.id.imgStarInfoLeve1));
        info.findViewById(R.id.btnPlayLevel).performClick();
        // Play starts at zero-based logo 17, the first one after the 17 done.
        assertEquals(17, Game.SUBLEVEL_SELECTED);
        assertEquals(GameActivity.class.getName(), MenuTest.started());

        page(1).findViewById(R.id.lySubWorld2).performClick();
        View locked = dialog(menu, "infoLevelDialog");
        // Level 2 is blocked: the lock shows, and the buttons are INVISIBLE, which keeps their
        // space in the layout.
        assertEquals(View.VISIBLE, locked.findViewById(R.id.ly_level_block).getVisibility());
        assertEquals(View.INVISIBLE, locked.findViewById(R.id.ly_buttons_info_level).getVisibility());
        locked.findViewById(R.id.lyQuit).performClick();

        page(1).findViewById(R.id.lySubWorld1).performClick();
        dialog(menu, "infoLevelDialog").findViewById(R.id.btnReset).performClick();
        // Reset needs a yes in the generic dialog.
        dialog(menu, "genericDialog").findViewById(R.id.btn2Ok).performClick();
        // The app goes to the background before the reset is through.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // The reset must still reach the database after the stop, so the test polls for it.
        waitFor(() -> stored().worldEntityList[0].levelEntityList[0].score == 0);
        LevelEntity reset = stored().worldEntityList[0].levelEntityList[0];
        // Completed, failed and stars must sum to 0.
        assertEquals(0, reset.logosCompleted + reset.logosFailed + reset.stars);
        // The info dialog must still go away, although the activity has saved its state and
        // stopped.
        waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("infoLevelDialog") == null);
    }
}
