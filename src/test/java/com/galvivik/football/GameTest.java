/*
 * Robolectric tests that play GameActivity through its views: right and wrong answers, the
 * countdown, stars, unlocking, the coin-priced aids, the scratch limit, the rewarded video and the
 * back menu. play() prepares each run and keeps the controller and every MediaPlayer created, so a
 * test can recreate the activity or inspect its sound. Results are checked in the game held in
 * memory (inPlay) and in SQLite (storedLevel). The database checks poll through waitFor so that a
 * save still under way can land.
 */
package com.galvivik.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.galvivik.football.model.LevelEntity;
import com.galvivik.football.shop.ShopActivity;
import com.galvivik.football.utils.Arrays;
import com.galvivik.football.utils.Game;
import com.galvivik.scratch.football.quiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppTest {

    /**
     * The six answer buttons; answer() and visibleAnswers() scan them in this order.
     */
    private static final int[] ANSWERS = {R.id.btnResolve1, R.id.btnResolve2, R.id.btnResolve3,
            R.id.btnResolve4, R.id.btnResolve5, R.id.btnResolve6};

    private ActivityController<GameActivity> controller;
    private GameActivity game;
    /**
     * Filled by the create listener set in play(), so the last entry is the player created most
     * recently.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * The order matters: the game must be loaded before the activity reads it, and the media hooks
     * must be set before the activity creates its players, or those players would be missing from
     * the list and lack the 300 ms length.
     */
    private GameActivity play() {
        loadGame();
        // 20 coins pay for each aid tried below: three answers cost 3 (20 to 17), the clock 2 (17
        // to 15) and the brush 1 (20 to 19).
        prefs().edit().putInt("pref_coins", 20).apply();
        // Each tone lasts 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        idle();
        return game;
    }

    /**
     * Returns the first visible button whose text equals the current logo's name when right is
     * true, or differs from it when false. It throws once no visible button fits, so it never
     * picks a hidden answer.
     */
    private Button answer(boolean right) {
        for (int id : ANSWERS) {
            Button button = game.findViewById(id);
            if (button.getVisibility() == View.VISIBLE && right == button.getText().toString().equals(game.getSubLevelname()))
                return button;
        }
        throw new AssertionError("no such answer");
    }

    private int visibleAnswers() {
        int visible = 0;
        for (int id : ANSWERS)
            if (game.findViewById(id).getVisibility() == View.VISIBLE)
                visible++;
        return visible;
    }

    /**
     * Reads the whole game back from the database on each call, which is what lets waitFor loops
     * see a save arrive.
     */
    private static LevelEntity storedLevel(int level) {
        return stored().worldEntityList[0].levelEntityList[level];
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** Touches the 200dp layer at one of 16 spots 50dp apart. */
    private void scratch(int spot) {
        View layer = game.findViewById(R.id.scratch_view);
        float density = game.getResources().getDisplayMetrics().density;
        // Spots 0 to 15 form four columns by four rows, with each touch at a cell's centre: spot 6
        // is column 2, row 1, so (125dp, 75dp) times the density.
        float x = (25 + 50 * (spot % 4)) * density;
        float y = (25 + 50 * (spot / 4)) * density;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time, with no move between, make a single dab.
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void rightAnswerStoresScoreAndTheNextLogoFollows() {
        play();
        assertEquals(6, visibleAnswers());
        int position = storedLevel(0).subLevelEntityList[0].position;
        assertEquals(Arrays.logo_names[position], game.getSubLevelname());

        advance(2000);
        answer(true).performClick();
        View result = dialog(game, "levelCompletedDialog");
        // The dialog appearing doesn't show the save has landed, so the stored count is polled.
        waitFor(() -> storedLevel(0).logosCompleted == 1);
        // The clock's first tick comes at once: 13 - 3 = 10 seconds left, + 2, x 5, and the
        // unscratched 18% of normal difficulty.
        assertEquals((10 + 2) * 5 + 18, storedLevel(0).score);
        // One completed logo is below the first star, which comes at six.
        assertEquals(0, storedLevel(0).stars);

        // Turning the device rebuilds the result, which shows the same score, counts nothing and
        // keeps the next logo's clock from running under it.
        controller.recreate();
        game = controller.get();
        // Runs past the 13-second clock; had it run under the dialog, a timeout would have added
        // the failure that the checks below look for.
        advance(14000);
        result = dialog(game, "levelCompletedDialog");
        LevelEntity level = inPlay().worldEntityList[0].levelEntityList[0];
        assertEquals(1, level.logosCompleted);
        assertEquals(0, level.logosFailed);
        assertEquals(storedLevel(0).score, level.score);
        assertEquals(R.drawable.ic_yes_check, shadowOf(((ImageView) result.findViewById(R.id.imgCompletedOrFailed)).getDrawable()).getCreatedFromResId());

        result.findViewById(R.id.btnNextLevel).performClick();
        idle();
        // Next moves from sub-level 0 to 1 and shows that sub-level's logo with all six answers
        // again.
        assertEquals(1, Game.SUBLEVEL_SELECTED);
        assertEquals(Arrays.logo_names[storedLevel(0).subLevelEntityList[1].position], game.getSubLevelname());
        assertEquals(6, visibleAnswers());
    }

    @Test
    public void wrongAnswerAndTimeOutStoreFailures() {
        play();
        // A wrong answer counts as one failure; pressing next then lets the new logo's 13-second
        // clock run out, which counts as the second.
        answer(false).performClick();
        waitFor(() -> storedLevel(0).logosFailed == 1);
        dialog(game, "levelCompletedDialog").findViewById(R.id.btnNextLevel).performClick();
        advance(14000);
        waitFor(() -> storedLevel(0).logosFailed == 2);
        // Neither failure adds to the completed count or to the score.
        assertEquals(0, storedLevel(0).logosCompleted);
        assertEquals(0, storedLevel(0).score);
    }

    @Test
    public void starsComeAtSixFourteenAndTwentyCompleted() {
        play();
        // Each pair is the completed count set before the answer and the stars expected after it.
        // The answer adds one, so 4 becomes 5 with no star, 5 becomes 6 with one, 13 becomes 14
        // with two and 19 becomes 20 with three.
        int[][] completedStars = {{4, 0}, {5, 1}, {13, 2}, {18, 2}, {19, 3}};
        for (int[] cs : completedStars) {
            // Sets the count in memory only; the next save writes it plus one to the database.
            inPlay().worldEntityList[0].levelEntityList[0].logosCompleted = cs[0];
            answer(true).performClick();
            waitFor(() -> storedLevel(0).logosCompleted == cs[0] + 1);
            assertEquals(cs[1], storedLevel(0).stars);
            dialog(game, "levelCompletedDialog").findViewById(R.id.btnNextLevel).performClick();
            idle();
        }
        // With 20 completed, a wrong answer is saved as well and keeps all three stars.
        inPlay().worldEntityList[0].levelEntityList[0].logosCompleted = 20;
        answer(false).performClick();
        waitFor(() -> storedLevel(0).logosFailed == 1);
        assertEquals(3, storedLevel(0).stars);
    }

    @Test
    public void lastLogoUnlocksTheNextLevelAndShowsTheSummary() {
        // Set before play, so the activity opens on index 19, the level's last logo.
        Game.SUBLEVEL_SELECTED = 19;
        play();
        assertTrue(storedLevel(1).isBlock());
        answer(true).performClick();
        waitFor(() -> !storedLevel(1).isBlock());
        View result = dialog(game, "levelCompletedDialog");
        // The last logo's result offers Finish in place of next and hides the video row, and the
        // level summary dialog shows as well.
        assertEquals(game.getString(R.string.finish), ((Button) result.findViewById(R.id.btnNextLevel)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.ly_rewarded_video).getVisibility());
        assertTrue(dialog(game, "InfoLevelDialogCompleted").isShown());
        result.findViewById(R.id.btnNextLevel).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void powerUpsCostCoinsAndWork() {
        play();
        // The game's player fails a call in a wrong state, as on a device.
        shadowOf(players.get(players.size() - 1)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        String name = game.getSubLevelname();
        game.findViewById(R.id.btn3answers).performClick();
        assertEquals(17, prefs().getInt("pref_coins", 0));
        assertEquals(3, visibleAnswers());
        assertEquals(name, answer(true).getText().toString());
        // A second press neither charges nor changes the three answers left.
        game.findViewById(R.id.btn3answers).performClick();
        assertEquals(17, prefs().getInt("pref_coins", 0));
        assertEquals(3, visibleAnswers());

        advance(1000);
        String seconds = text(R.id.txtSecondsLeft);
        game.findViewById(R.id.btnClock).performClick();
        assertEquals(15, prefs().getInt("pref_coins", 0));
        assertEquals("15", text(R.id.txtCoins));
        assertEquals(View.VISIBLE, game.findViewById(R.id.imgFrosty).getVisibility());
        assertTrue(players.get(players.size() - 1).isPlaying());
        // At 4.9 seconds the frozen clock still shows the same seconds; by 6.9 seconds the frost
        // is gone and the countdown has moved on.
        advance(4900);
        assertEquals(seconds, text(R.id.txtSecondsLeft));
        advance(2000);
        assertEquals(View.GONE, game.findViewById(R.id.imgFrosty).getVisibility());
        assertNotEquals(seconds, text(R.id.txtSecondsLeft));
    }

    @Test
    public void scratchLimitStopsScratchingUntilTheBrush() {
        play();
        advance(100);
        ProgressBar bar = game.findViewById(R.id.progressBarScratch);
        // The bar's maximum is normal difficulty's 18% allowance.
        assertEquals(18, bar.getMax());
        // A 20dp touch clears 13 of the layer's 400 cells: 3.25% a spot.
        for (int spot = 0; spot < 5; spot++)
            scratch(spot);
        advance(800);
        // Five spots clear 16.25%, leaving 1.75 of the 18 allowed, which the bar shows truncated
        // to 1.
        assertEquals(1, bar.getProgress());
        assertNull(game.findViewById(R.id.btnBrush).getAnimation());
        scratch(5);
        // 19.5% is past normal's 18%: scratching stops and the brush is pointed at.
        assertNotNull(game.findViewById(R.id.btnBrush).getAnimation());
        scratch(6);
        advance(800);
        // Past the limit the bar stays at 0, and the seventh touch clears nothing.
        assertEquals(0, bar.getProgress());

        game.findViewById(R.id.btnBrush).performClick();
        // The brush costs 1 coin and raises the allowance to 36%.
        assertEquals(19, prefs().getInt("pref_coins", 0));
        // What is left of the 36% now allowed: 36 - 19.5.
        assertEquals(16, bar.getProgress());
        scratch(7);
        advance(800);
        // 36% allowed less 7 x 3.25%; 10 had the touch after the limit cleared anything.
        assertEquals(13, bar.getProgress());
    }

    @Test
    public void shortOfCoinsTheDialogOpensTheShop() {
        play();
        // Coins are zeroed after the activity is built. The brush press then finds too few coins
        // and asks in the generic dialog, whose OK opens the shop and closes the game.
        prefs().edit().putInt("pref_coins", 0).apply();
        game.findViewById(R.id.btnBrush).performClick();
        dialog(game, "genericDialog").findViewById(R.id.btn2Ok).performClick();
        assertEquals(ShopActivity.class.getName(), MenuTest.started());
        assertTrue(game.isFinishing());
    }

    @Test
    public void rewardedVideoGivesTenCoinsAndTheNextLogo() {
        play();
        answer(true).performClick();
        View result = dialog(game, "levelCompletedDialog");
        // The video row shows on a result that isn't the level's last.
        assertEquals(View.VISIBLE, result.findViewById(R.id.ly_rewarded_video).getVisibility());
        result.findViewById(R.id.btnAdCoins).performClick();
        idle();
        // 10 coins are added to the 20 that play() stored, both in preferences and on the label,
        // and the game moves on to the next logo.
        assertEquals(30, prefs().getInt("pref_coins", 0));
        assertEquals("30", text(R.id.txtCoins));
        assertEquals(1, Game.SUBLEVEL_SELECTED);
    }

    @Test
    public void backAsksBeforeLeavingAndTheSoundButtonFlipsTheSetting() {
        play();
        // Back opens the game menu and holds the clock, so two seconds pass with no change.
        game.onBackPressed();
        String seconds = text(R.id.txtSecondsLeft);
        advance(2000);
        assertEquals(seconds, text(R.id.txtSecondsLeft));
        // lyQuit closes the menu and lets the countdown run again.
        dialog(game, "gameMenuDialog").findViewById(R.id.lyQuit).performClick();
        advance(2000);
        assertNotEquals(seconds, text(R.id.txtSecondsLeft));

        game.onBackPressed();
        // btnSound stores the sound setting as off; btnMenuNoExit then finishes the activity.
        dialog(game, "gameMenuDialog").findViewById(R.id.btnSound).performClick();
        assertFalse(prefs().getBoolean("pref_sound_on", true));
        game.onBackPressed();
        dialog(game, "gameMenuDialog").findViewById(R.id.btnMenuNoExit).performClick();
        assertTrue(game.isFinishing());
    }
}
