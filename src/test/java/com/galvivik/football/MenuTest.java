/*
 * Robolectric tests of the screens around the game: splash and consent on first start, the menu
 * with its coins and difficulty, the tutorial, settings, rate and share, the remove-ads dialog and
 * the shop. Each menu() call builds a new MenuActivity, so a test can check what a fresh menu
 * reads from preferences. started() and nextStarted() take intents off the application's queue of
 * started activities, so calls must follow the order the starts happen; GameTest uses started()
 * too. Screens opened for a result are read from the starting activity's shadow instead and
 * answered with receiveResult.
 */
package com.galvivik.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galvivik.football.fragments.WorldsFragment;
import com.galvivik.football.model.GameEntity;
import com.galvivik.football.model.LevelEntity;
import com.galvivik.football.model.SubLevelEntity;
import com.galvivik.football.model.WorldEntity;
import com.galvivik.football.shop.ShopActivity;
import com.galvivik.football.utils.Game;
import com.galvivik.lib.consent.ConsentActivity;
import com.galvivik.scratch.football.quiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTest {

    /**
     * idle() runs posted work, so fragments and labels set after setup are in place.
     */
    static FragmentActivity menu() {
        FragmentActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle();
        return menu;
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static String started() {
        Intent intent = nextStarted();
        // Explicit intents give the target class. Implicit ones, such as the share chooser, have
        // no component, so their action is returned.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    static boolean menuShown(FragmentActivity menu) {
        // Throws if no fragment holds the tag; used to tell whether another screen has taken the
        // menu's place.
        return menu.getSupportFragmentManager().findFragmentByTag(MenuActivity.MENU_FRAGMENT).isVisible();
    }

    /** The remove-ads dialog, opened from the menu entry. */
    private static View removeAdsDialog(FragmentActivity menu) {
        menu.findViewById(R.id.lyMenuRemoveAds_).performClick();
        return dialog(menu, "removeAdsDialog_fragment");
    }

    @Test
    public void firstStartBuildsTheGameThenConsentThenMenu() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadowSplash = shadowOf(splash);
        // After 1.5 seconds of main-looper time, the test polls until the splash, which builds the
        // game as loadGame does, asks for consent.
        advance(1500);
        waitFor(() -> shadowSplash.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadowSplash.getNextStartedActivityForResult();
        // Built from the splash's own intent, the consent screen finishes at once here. Its result
        // code is handed back to the splash, which then starts the menu and finishes.
        Activity consentActivity = Robolectric.buildActivity(ConsentActivity.class, consent.intent).setup().get();
        assertTrue(consentActivity.isFinishing());
        shadowSplash.receiveResult(consent.intent, shadowOf(consentActivity).getResultCode(), null);
        assertEquals(MenuActivity.class.getName(), started());
        assertTrue(splash.isFinishing());

        GameEntity game = stored();
        Set<Integer> positions = new HashSet<>();
        assertEquals(3, game.worldEntityList.length);
        for (WorldEntity world : game.worldEntityList) {
            assertEquals(4, world.levelEntityList.length);
            for (LevelEntity level : world.levelEntityList)
                for (SubLevelEntity subLevel : level.subLevelEntityList)
                    positions.add(subLevel.position);
        }
        // Three worlds of four levels with 20 logos each make 240 sub-levels, so 240 distinct
        // positions means no logo repeats.
        assertEquals(240, positions.size());
        assertFalse(game.worldEntityList[0].isBlock());
        // Only the first world starts open.
        assertTrue(game.worldEntityList[1].isBlock());

        // A second start reads the stored game back.
        int position = game.worldEntityList[2].levelEntityList[3].subLevelEntityList[19].position;
        freshGame();
        loadGame();
        assertEquals(position, inPlay().worldEntityList[2].levelEntityList[3].subLevelEntityList[19].position);
    }

    @Test
    public void menuGivesTwentyCoinsOnceStoresDifficultyAndBackQuits() {
        FragmentActivity menu = menu();
        // A first menu shows 20 coins. Later, with the balance set to 0, a new menu shows 0, so
        // the gift is given only once.
        assertEquals("20", ((TextView) menu.findViewById(R.id.txt_coins)).getText().toString());
        menu.findViewById(R.id.btn_hard).performClick();
        assertEquals(Game.DIFFICULTY_HARD, Game.getInstance().getDifficulty(app()));
        // The chosen difficulty is drawn in one colour and the other two buttons in another.
        int chosen = menu.getResources().getColor(R.color.new_yellow);
        int other = menu.getResources().getColor(R.color.txt_2017_dark);
        assertEquals(chosen, ((Button) menu.findViewById(R.id.btn_hard)).getCurrentTextColor());
        assertEquals(other, ((Button) menu.findViewById(R.id.btn_easy)).getCurrentTextColor());
        assertEquals(other, ((Button) menu.findViewById(R.id.btn_normal)).getCurrentTextColor());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());

        prefs().edit().putInt("pref_coins", 0).apply();
        assertEquals("0", ((TextView) menu().findViewById(R.id.txt_coins)).getText().toString());
    }

    @Test
    public void firstStartGameShowsTutorialThenWorldsAndLaterSkipsIt() {
        loadGame();
        FragmentActivity menu = menu();
        // Without pref_how_to_play_shown1, starting the game first opens the tutorial for a
        // result.
        menu.findViewById(R.id.btn_start_game).performClick();
        ShadowActivity.IntentForResult howTo = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(HowToPlayActivity.class.getName(), howTo.intent.getComponent().getClassName());

        Activity tutorial = Robolectric.buildActivity(HowToPlayActivity.class, howTo.intent).setup().get();
        tutorial.findViewById(R.id.btnInstructions).performClick();
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.ly_tutorial_ref2).getVisibility());
        assertEquals(View.GONE, tutorial.findViewById(R.id.ly_tutorial_ref).getVisibility());
        // The first press only turns to the second page and doesn't yet store the flag; the second
        // press stores it and finishes.
        assertFalse(prefs().getBoolean("pref_how_to_play_shown1", false));
        tutorial.findViewById(R.id.btnInstructions).performClick();
        assertTrue(tutorial.isFinishing());
        assertTrue(prefs().getBoolean("pref_how_to_play_shown1", false));

        // Handing the tutorial's result to the menu puts the worlds fragment in the content frame.
        shadowOf(menu).receiveResult(howTo.intent, shadowOf(tutorial).getResultCode(), shadowOf(tutorial).getResultIntent());
        idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WorldsFragment);

        menu.onBackPressed();
        idle();
        menu.findViewById(R.id.btn_start_game).performClick();
        idle();
        // Once the flag is stored, start goes straight to the worlds with no tutorial.
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WorldsFragment);
    }

    @Test
    public void backFromSettingsRateShareAndWorldsReturnsToTheMenu() {
        loadGame();
        // Preset so that start game goes straight to the worlds in the loop below.
        prefs().edit().putBoolean("pref_how_to_play_shown1", true).apply();
        FragmentActivity menu = menu();
        // Each entry takes the menu's place, and back must bring the menu back without finishing
        // the activity.
        for (int entry : new int[]{R.id.lyMenuSettings, R.id.lyMenuRateShare, R.id.btn_start_game}) {
            menu.findViewById(entry).performClick();
            idle();
            assertFalse(menuShown(menu));
            menu.onBackPressed();
            idle();
            assertTrue(menuShown(menu));
            assertFalse(menu.isFinishing());
        }

        // The worlds screen comes back on the world last chosen, and the game agrees.
        menu.findViewById(R.id.btn_start_game).performClick();
        idle();
        ((ViewPager) menu.findViewById(R.id.pager)).setCurrentItem(1);
        menu.onBackPressed();
        idle();
        menu.findViewById(R.id.btn_start_game).performClick();
        idle();
        assertEquals(1, ((ViewPager) menu.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(1, Game.WORLD_SELECTED);
        menu.onBackPressed();
        idle();
        // The first back leaves the worlds; the second, on the menu itself, finishes.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void settingsSoundLinksPrivacyAndShop() {
        FragmentActivity menu = menu();
        menu.findViewById(R.id.lyMenuSettings).performClick();
        idle();
        ImageView sound = menu.findViewById(R.id.imgSound);
        assertEquals(R.drawable.ic_speaker, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // Each press flips pref_sound_on and swaps the speaker icon.
        menu.findViewById(R.id.onClickSoundBtn).performClick();
        assertFalse(prefs().getBoolean("pref_sound_on", true));
        assertEquals(R.drawable.ic_speaker_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        menu.findViewById(R.id.onClickSoundBtn).performClick();
        assertTrue(prefs().getBoolean("pref_sound_on", false));

        menu.findViewById(R.id.onClickInstructions).performClick();
        assertEquals(HowToPlayActivity.class.getName(), started());
        menu.findViewById(R.id.onClickRate).performClick();
        // Rate opens the store page of the app's package.
        assertEquals("market://details?id=com.galvivik.scratch.football.quiz", nextStarted().getDataString());
        menu.findViewById(R.id.onClickShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started());
        menu.findViewById(R.id.onClickMoreApps).performClick();
        assertEquals(Intent.ACTION_VIEW, started());
        menu.findViewById(R.id.onClickFacebook).performClick();
        assertTrue(nextStarted().getDataString().startsWith("https://"));
        menu.findViewById(R.id.include_ly_more_coins).performClick();
        assertEquals(ShopActivity.class.getName(), started());
        // The privacy entry is hidden under the default locale; under a German locale it shows and
        // opens ConsentActivity for a result.
        assertEquals(View.GONE, menu.findViewById(R.id.onClickPrivacy).getVisibility());

        RuntimeEnvironment.setQualifiers("de-rDE");
        FragmentActivity euMenu = menu();
        euMenu.findViewById(R.id.lyMenuSettings).performClick();
        idle();
        euMenu.findViewById(R.id.onClickPrivacy).performClick();
        assertEquals(ConsentActivity.class.getName(),
                shadowOf(euMenu).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void rateAndShareScreen() {
        FragmentActivity menu = menu();
        menu.findViewById(R.id.lyMenuRateShare).performClick();
        idle();
        menu.findViewById(R.id.ly_rating).performClick();
        assertEquals("market://details?id=com.galvivik.scratch.football.quiz", nextStarted().getDataString());
        menu.findViewById(R.id.ly_share).performClick();
        // The chooser carries the share intent in EXTRA_INTENT, and that intent's text is the
        // share_text string.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(menu.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        menu.findViewById(R.id.include_ly_more_coins).performClick();
        assertEquals(ShopActivity.class.getName(), started());
    }

    @Test
    public void removeAdsTakesHundredCoinsOnce() {
        // With 120 coins, buying costs 100, leaving 20, and stores pref_remove_ads. A second press
        // on the same button starts a new MenuActivity and finishes this one.
        prefs().edit().putInt("pref_coins", 120).apply();
        FragmentActivity menu = menu();
        View dialog = removeAdsDialog(menu);
        assertEquals(View.GONE, dialog.findViewById(R.id.lyInsufficientCoins).getVisibility());
        dialog.findViewById(R.id.btnGetItBrush).performClick();
        assertEquals(20, prefs().getInt("pref_coins", 0));
        assertTrue(prefs().getBoolean("pref_remove_ads", false));
        dialog.findViewById(R.id.btnGetItBrush).performClick();
        assertEquals(MenuActivity.class.getName(), started());
        assertTrue(menu.isFinishing());

        FragmentActivity again = menu();
        again.findViewById(R.id.lyMenuRemoveAds_).performClick();
        idle();
        // With ads removed, the menu entry no longer opens the dialog.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("removeAdsDialog_fragment"));
    }

    @Test
    public void removeAdsShortOfCoinsOffersOnlyMoreCoins() {
        // One coin short of the 100 price: the buy button hides, the shortage row shows, and its
        // button opens the shop.
        prefs().edit().putInt("pref_coins", 99).apply();
        FragmentActivity menu = menu();
        View dialog = removeAdsDialog(menu);
        assertEquals(View.GONE, dialog.findViewById(R.id.btnGetItBrush).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lyInsufficientCoins).getVisibility());
        dialog.findViewById(R.id.btnGetMoreCoinsBrush).performClick();
        assertEquals(ShopActivity.class.getName(), started());
    }

    @Test
    public void shopVideoAddsTenCoinsAndCongratulates() {
        FragmentActivity menu = menu();
        menu.findViewById(R.id.include_ly_more_coins).performClick();
        Intent shopIntent = nextStarted();
        // The shop is built from the intent the menu started and shows the 20 coins a new install
        // gets.
        FragmentActivity shop = Robolectric.buildActivity(ShopActivity.class, shopIntent).setup().get();
        TextView coins = shop.findViewById(R.id.txt_coins);
        assertEquals("20", coins.getText().toString());
        // Here the reward arrives once the looper idles: 20 plus 10 makes 30, on the label and in
        // preferences, and a dialog is added under dialog_fragment.
        shop.findViewById(R.id.btnWatchVideo).performClick();
        idle();
        assertEquals("30", coins.getText().toString());
        assertEquals(30, prefs().getInt("pref_coins", 0));
        assertTrue(shop.getSupportFragmentManager().findFragmentByTag("dialog_fragment").isAdded());

        shop.onBackPressed();
        assertTrue(shop.isFinishing());
        // A new menu reads the 30 back from preferences.
        assertEquals("30", ((TextView) menu().findViewById(R.id.txt_coins)).getText().toString());
    }
}
