/*
 * Shows the result of one sublevel and records it in the selected level. The caller passes a logo
 * image and the sublevel score through setInfo before showing the dialog. onCreateView looks up
 * the level through Game, and continueCreate counts the result: a positive score adds to the
 * completed count and the score, then sets the stars; otherwise it adds to the failed count.
 * continueCreate then saves the level with UtilsDB.updateLevel and fills in the views. After the
 * last sublevel, it unlocks the next level of the world when there is one and opens
 * InfoLevelDialogCompleted. The next and rewarded-video buttons hand control to GameActivity and
 * close the dialog.
 */
package com.galvivik.football.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvivik.football.GameActivity;
import com.galvivik.football.db.UtilsDB;
import com.galvivik.football.interfaces.GameEntityListener;
import com.galvivik.football.model.GameEntity;
import com.galvivik.football.model.LevelEntity;
import com.galvivik.football.utils.Game;
import com.galvivik.lib.AdsSelector;
import com.galvivik.scratch.football.quiz.R;

public class LevelCompletedDialog extends DialogFragment {

    private ImageView imgCompletedOrFailed;
    private TextView txtScoreTot;
    private TextView txtLevelScore;
    private Button btnNextLevel;

    /**
     * Comes from setInfo on first show and from the saved bundle on rebuild; a value above 0 means
     * the sublevel was completed.
     */
    private int sublevelScore;
    private boolean counted;
    /**
     * Only setInfo sets this, and it is not saved, so a rebuilt dialog keeps the layout's own logo
     * image.
     */
    private Drawable drawable;
    private TextView txtGuess;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_level_completed, container, false);

        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        this.btnNextLevel = v.findViewById(R.id.btnNextLevel);
        this.txtLevelScore = v.findViewById(R.id.txtLevelScor);
        this.txtScoreTot = v.findViewById(R.id.txtScoreTot);
        this.txtGuess = v.findViewById(R.id.txtGuess);
        this.imgCompletedOrFailed = v.findViewById(R.id.imgCompletedOrFailed);

        // Hidden at first; showButton makes it visible with a fade-in once continueCreate has run.
        btnNextLevel.setVisibility(View.INVISIBLE);

        // A dialog rebuilt from saved state, as after turning the device, gets its score back and
        // has already counted its sublevel.
        counted = savedInstanceState != null;
        if (counted)
            sublevelScore = savedInstanceState.getInt("sublevelScore");

        Game.getInstance().getGameEntity(getActivity(), new GameEntityListener() {
            @Override
            public void onGameEntityGot(final GameEntity gameEntity) {
                final LevelEntity levelSelected = gameEntity.worldEntityList[Game.WORLD_SELECTED].levelEntityList[Game.LEVEL_SELECTED];
                continueCreate(v, levelSelected);
            }
        });


        if(drawable != null)
            ((ImageView) v.findViewById(R.id.img_logo_lvl_completed)).setImageDrawable(drawable);

        setVideoRewardedView(v);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the score is saved; counted is worked out from whether a bundle exists at all.
        outState.putInt("sublevelScore", sublevelScore);
    }

    /**
     * The rewarded-video row shows only when AdsSelector reports a video ready and this is not the
     * last sublevel. The last-sublevel check runs second, so it wins.
     */
    private void setVideoRewardedView(final View v) {
        final View lyRewardedVideo = v.findViewById(R.id.ly_rewarded_video);
        final Button btnAdCoins =  v.findViewById(R.id.btnAdCoins);

        if (AdsSelector.getInstance().isRewardedReady()) {
            lyRewardedVideo.setVisibility(View.VISIBLE);
        } else {
            lyRewardedVideo.setVisibility(View.GONE);
        }
        // With a size of 20, sublevel indexes 19 and above count as last.
        if (Game.SUBLEVEL_SELECTED >= Game.SIZE_LEVEL_SUBLEVELS - 1) {
            lyRewardedVideo.setVisibility(View.GONE);
        }

        // The dialog closes right after asking GameActivity to play the video.
        btnAdCoins.setOnClickListener(v1 -> {
            ((GameActivity) getActivity()).showRewardedVideo();
            dismissThis();
        });
    }


    /**
     * Must be called before the dialog is shown, since onCreateView and continueCreate read both
     * values.
     */
    public void setInfo(final Drawable drawable, final int sublevelScore) {
        this.drawable = drawable;
        this.sublevelScore = sublevelScore;
    }

    private void continueCreate(final View v, final LevelEntity levelSelected) {


        // Any NullPointerException, such as from getActivity() returning null, is swallowed, and
        // the guess text keeps its layout value.
        try {
            final String subLevelname =((GameActivity)getActivity()).getSubLevelname();
            if(subLevelname != null)
                txtGuess.setText(subLevelname);
        }catch (final NullPointerException npe){

        }

        // The first pass adds one to a counter; a rebuilt dialog adds nothing.
        if (this.sublevelScore > 0) {
            if (!counted)
                levelSelected.logosCompleted++;
            imgCompletedOrFailed.setImageResource(R.drawable.ic_yes_check);
            txtScoreTot.setText(getString(R.string.score) + " " + Integer.toString(this.sublevelScore));

            if (!counted)
                levelSelected.score += this.sublevelScore;

            // Stars are recomputed only after a completion. For example, 15 completed gives 2
            // stars, 6 to 13 give 1, 5 give 0, and a full set gives 3. A failure leaves the stars
            // as they were.
            if (levelSelected.logosCompleted == Game.SIZE_LEVEL_SUBLEVELS) levelSelected.stars = 3;
            else if (levelSelected.logosCompleted >= 14) levelSelected.stars = 2;
            else if (levelSelected.logosCompleted >= 6) levelSelected.stars = 1;
            else levelSelected.stars = 0;
        } else {
            if (!counted)
                levelSelected.logosFailed++;
            // A failed sublevel has no score to show, so the total is hidden and the button
            // appears at once.
            txtScoreTot.setVisibility(View.GONE);
            imgCompletedOrFailed.setImageResource(R.drawable.ic_no_check);
            showButton();
        }

        txtLevelScore.setText(getString(R.string.level_score) + " " + Integer.toString(levelSelected.score));
        ((TextView) v.findViewById(R.id.txtLogosCompleted)).setText(Integer.toString(levelSelected.logosCompleted));
        ((TextView) v.findViewById(R.id.txtLogosFailed)).setText(Integer.toString(levelSelected.logosFailed));
        ((TextView) v.findViewById(R.id.txtSubLevelsCompl)).setText(getString(R.string.completed) + " " + Integer.toString(levelSelected.logosFailed + levelSelected.logosCompleted) + "/20");


        // Saves the level on every build, including a rebuild where nothing was counted.
        UtilsDB.updateLevel(getActivity(), levelSelected);

        // On the last sublevel the button reads "finish". The next level is unlocked only when
        // this is not the last level of the world; index Game.SIZE_WORLD_LEVELS - 1 has no next
        // level.
        if (Game.SUBLEVEL_SELECTED >= Game.SIZE_LEVEL_SUBLEVELS - 1) {
            btnNextLevel.setText(R.string.finish);
            if (Game.LEVEL_SELECTED < Game.SIZE_WORLD_LEVELS - 1) {
                // Unlock the next level of the current world
                Game.getInstance().getGameEntity(getActivity(), new GameEntityListener() {
                    @Override
                    public void onGameEntityGot(final GameEntity gameEntity) {
                        // Clears the block on the next level, then saves that level so the unlock
                        // persists.
                        gameEntity.worldEntityList[Game.WORLD_SELECTED].levelEntityList[Game.LEVEL_SELECTED + 1].setBlock(false);
                        UtilsDB.updateLevel(getActivity(), gameEntity.worldEntityList[Game.WORLD_SELECTED].levelEntityList[Game.LEVEL_SELECTED + 1]);
                    }
                });


            }
        }

        // GameActivity decides whether an ad or the next level follows; this dialog then closes.
        btnNextLevel.setOnClickListener(v1 -> {
            ((GameActivity)getActivity()).showAdOrNewLevel();
            dismissThis();
        });

        showButton();

        // After the last sublevel, the level summary opens on top of this dialog. A rebuilt dialog
        // finds it restored already.
        if (Game.SUBLEVEL_SELECTED >= Game.SIZE_LEVEL_SUBLEVELS - 1 && !counted) {
            // Shown through the activity's fragment manager, so it does not depend on this dialog
            // staying open.
            final InfoLevelDialogCompleted infoLevelDialogCompleted = new InfoLevelDialogCompleted();
            infoLevelDialogCompleted.setCancelable(true);
            infoLevelDialogCompleted.show(getActivity().getSupportFragmentManager(), "InfoLevelDialogCompleted");
        }
    }

    /**
     * dismiss can throw IllegalStateException; in that case the whole activity is finished
     * instead.
     */
    private void dismissThis() {
        try {
            dismiss();
        }catch (final IllegalStateException e){
            getActivity().finish();
        }
    }

    /**
     * Called once on failure and again at the end of continueCreate; each call restarts the
     * fade-in.
     */
    private void showButton() {
        btnNextLevel.setVisibility(View.VISIBLE);
        btnNextLevel.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
    }

}
