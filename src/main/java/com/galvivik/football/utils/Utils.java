package com.galvivik.football.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galvivik.football.MenuActivity;
import com.galvivik.football.dialog.GenericDialog;
import com.galvivik.football.fragments.MenuFragment;
import com.galvivik.football.interfaces.GameEntityListener;
import com.galvivik.football.interfaces.GameScoreListener;
import com.galvivik.football.interfaces.GenericDialogListener;
import com.galvivik.football.model.GameEntity;
import com.galvivik.football.model.LevelEntity;
import com.galvivik.football.model.WorldEntity;
import com.galvivik.scratch.football.quiz.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers shared by the screens: coins, stars and world sums, logo assets, dialogs and the menu.
 */
public class Utils {

    public static void setCoins(TextView txtCoins, Context context) {
        txtCoins.setText(Integer.toString(PreferenceManager.getDefaultSharedPreferences(context).getInt(Constants.PREF_COINS, 0)));
    }

    /**
     * Hands the stars of every level of every world to the listener, out of Game.MAX_STARS.
     */
    public static void calculateGameStars(Context context, final GameScoreListener gameScoreListener) {
        Game.getInstance().getGameEntity(context, new GameEntityListener() {
            @Override
            public void onGameEntityGot(GameEntity gameEntity) {
                int stars = 0;
                for (WorldEntity worldEntity : gameEntity.worldEntityList) {
                    for (LevelEntity levelEntity : worldEntity.levelEntityList) {
                        stars += levelEntity.stars;
                    }
                }
                gameScoreListener.onGameScoreGot(stars);
            }
        });
    }

    public static int worldScore(WorldEntity worldEntity) {
        int score = 0;
        for (LevelEntity levelEntity : worldEntity.levelEntityList) {
            score += levelEntity.score;
        }
        return score;
    }

    public static int worldLogosCompleted(WorldEntity worldEntity) {
        int logos = 0;
        for (LevelEntity levelEntity : worldEntity.levelEntityList) {
            logos += levelEntity.logosCompleted;
        }
        return logos;
    }

    public static int worldLogosFailed(WorldEntity worldEntity) {
        int logos = 0;
        for (LevelEntity levelEntity : worldEntity.levelEntityList) {
            logos += levelEntity.logosFailed;
        }
        return logos;
    }

    /**
     * The logo image stored in the assets as name + ".png", for example "logo_005".
     */
    public static Drawable getAssetImage(Context context, String name) throws IOException {
        InputStream inputStream = context.getAssets().open(name + ".png");
        try {
            return Drawable.createFromStream(inputStream, name);
        } finally {
            inputStream.close();
        }
    }

    public static void setGenericDialog(String text, String ok, String cancel, GenericDialogListener genericDialogListener, FragmentManager fragmentManager) {
        GenericDialog genericDialog = new GenericDialog();
        genericDialog.setDataChangedListener(text, ok, cancel, genericDialogListener);
        genericDialog.show(fragmentManager, "genericDialog");
    }

    /**
     * Puts the menu back in the content frame. The worlds fragment stays on the back stack, so a
     * later start reuses it and its pager comes back on the page that set Game.WORLD_SELECTED.
     */
    public static void setMenuFragment(FragmentManager fragmentManager) {
        Fragment menuFragment = fragmentManager.findFragmentByTag(MenuActivity.MENU_FRAGMENT);
        if (menuFragment == null)
            menuFragment = new MenuFragment();
        fragmentManager.beginTransaction().replace(R.id.content_frame, menuFragment, MenuActivity.MENU_FRAGMENT).commit();
    }
}
