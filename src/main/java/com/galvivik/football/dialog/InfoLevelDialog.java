/*
 * Shows the selected level's progress, score, stars and lock state, and lets the player start the
 * level or reset it. The level comes from the shared game state through Game.getGameEntity,
 * indexed by Game.WORLD_SELECTED and Game.LEVEL_SELECTED, and the view is filled in once that
 * callback runs. A reset goes through a confirm GenericDialog whose OK callback comes back here.
 * It clears the level on a background thread through UtilsDB.resetLevel, then on the UI thread
 * notifies the LevelResetedListener and closes.
 */
package com.galvivik.football.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvivik.football.GameActivity;
import com.galvivik.football.db.UtilsDB;
import com.galvivik.football.interfaces.GameEntityListener;
import com.galvivik.football.interfaces.GenericDialogListener;
import com.galvivik.football.interfaces.ResetLevelListener;
import com.galvivik.football.model.GameEntity;
import com.galvivik.football.model.LevelEntity;
import com.galvivik.football.utils.Game;
import com.galvivik.football.utils.Utils;
import com.galvivik.scratch.football.quiz.R;

public class InfoLevelDialog extends DialogFragment implements View.OnClickListener, GenericDialogListener {

    private LevelEntity levelSelected;
    private View v;
    private LevelResetedListener levelResetedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in a field because continueCreate and the reset callback look up
        // views after this method returns.
        v = inflater.inflate(R.layout.dialog_info_level, container, false);

        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        v.findViewById(R.id.lyQuit).setOnClickListener(this);
        v.findViewById(R.id.btnPlayLevel).setOnClickListener(this);
        v.findViewById(R.id.btnReset).setOnClickListener(this);
        // The reset progress layout starts hidden and is shown only after a reset is confirmed.
        v.findViewById(R.id.lyResetLevel).setVisibility(View.GONE);

        Game.getInstance().getGameEntity(getActivity(), new GameEntityListener() {
            @Override
            public void onGameEntityGot(GameEntity gameEntity) {
                levelSelected = gameEntity.worldEntityList[Game.WORLD_SELECTED].levelEntityList[Game.LEVEL_SELECTED];

                // If the callback arrives after the fragment is detached, getResources in
                // continueCreate throws IllegalStateException, which is dropped, so the dialog is
                // simply left unfilled.
                try {
                    continueCreate();
                } catch (IllegalStateException e) {
                }
            }
        });

        return v;
    }

    /**
     * Should be set before a reset is confirmed; the call to it in the reset path sits inside a
     * catch, so without a listener the dialog just closes.
     */
    public void setInfoLevelDialog(LevelResetedListener levelResetedListener) {
        this.levelResetedListener = levelResetedListener;
    }

    private void continueCreate() {
        // Played sublevels count both solved and failed ones; for example, 12 completed and 3
        // failed give 15, shown as "15/20".
        int totalSublevelsCompleted = levelSelected.logosCompleted + levelSelected.logosFailed;
        TextView txtSublevelsCompleted = v.findViewById(R.id.txtSubLevelsCompleted);

        txtSublevelsCompleted.setText(totalSublevelsCompleted + "/20");

        TextView txtWorld = v.findViewById(R.id.txt_world);
        // The indices are zero-based, so WORLD_SELECTED 0 displays as World 1; the level labels
        // below follow the same rule.
        txtWorld.setText("World " + Integer.toString(Game.WORLD_SELECTED + 1));

        TextView txtScoreInfoLevel = v.findViewById(R.id.txtScoreInfoLevel);
        txtScoreInfoLevel.setText(Integer.toString(levelSelected.score));

        TextView txtLogosCompleted = v.findViewById(R.id.txtLogosCompleted);
        txtLogosCompleted.setText(Integer.toString(levelSelected.logosCompleted));

        TextView txtLogosFailedInfoLevel = v.findViewById(R.id.txtLogosFailed);
        txtLogosFailedInfoLevel.setText(Integer.toString(levelSelected.logosFailed));

        TextView txtLevelUp = v.findViewById(R.id.txtLevelUp);
        txtLevelUp.setText("Level " + Integer.toString(Game.LEVEL_SELECTED + 1));

        TextView txtLevelDown = v.findViewById(R.id.txtLevelDown);
        txtLevelDown.setText("Level " + Integer.toString(Game.LEVEL_SELECTED + 1));

        ImageView imgStarInfoLevel = v.findViewById(R.id.imgStarInfoLeve1);

        // Any star count other than 1, 2 or 3, including 0, shows the empty-star image.
        switch (levelSelected.stars) {
            case 1:
                imgStarInfoLevel.setImageDrawable(getResources().getDrawable(R.drawable.stars_big_1_on));
                break;
            case 2:
                imgStarInfoLevel.setImageDrawable(getResources().getDrawable(R.drawable.stars_big_2_on));
                break;
            case 3:
                imgStarInfoLevel.setImageDrawable(getResources().getDrawable(R.drawable.stars_big_3_on));
                break;
            default:
                imgStarInfoLevel.setImageDrawable(getResources().getDrawable(R.drawable.stars_big_0_on));
                break;
        }

        if (levelSelected.isBlock()) {
            v.findViewById(R.id.ly_level_block).setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the space the buttons take up.
            v.findViewById(R.id.ly_buttons_info_level).setVisibility(View.INVISIBLE);
        } else {
            v.findViewById(R.id.ly_level_block).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.ly_buttons_info_level).setVisibility(View.VISIBLE);
        }

        // Once all sublevels have been played there is nothing left to start, so only reset stays
        // available.
        if (totalSublevelsCompleted >= Game.SIZE_LEVEL_SUBLEVELS)
            v.findViewById(R.id.btnPlayLevel).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyQuit:
                dismissAllowingStateLoss();
                break;
            case R.id.btnPlayLevel:
                // Stored in shared state before GameActivity starts; with 12 solved and 3 failed
                // it becomes 15.
                Game.SUBLEVEL_SELECTED = levelSelected.logosCompleted + levelSelected.logosFailed;
                Intent i = new Intent(getActivity(), GameActivity.class);
                startActivity(i);
                dismissAllowingStateLoss();
                break;
            case R.id.btnReset:
                // Passes this dialog as the listener, so the confirm dialog's OK, cancel and quit
                // come back to the methods below.
                Utils.setGenericDialog(getString(R.string.reset_level), getString(com.galvivik.lib.R.string.ok), getString(com.galvivik.lib.R.string.cancel), this, getFragmentManager());
                break;
        }
    }

    @Override
    public void onClickGenDialogBtnOk() {
        // The reset progress layout appears before the work starts and stays until this dialog
        // closes.
        v.findViewById(R.id.lyResetLevel).setVisibility(View.VISIBLE);

        new Thread() {
            public void run() {
                try {
                    // The database work runs off the UI thread, and the callback moves back with
                    // runOnUiThread because the listener and dismiss touch views.
                    UtilsDB.resetLevel(getActivity(), new ResetLevelListener() {
                        @Override
                        public void onGameReseted() {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        levelResetedListener.reseted();
                                    } catch (Exception e) {

                                    } finally {
                                        // Dismissal sits in finally so the dialog closes even when
                                        // the listener is missing or throws.
                                        dismissAllowingStateLoss();
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Cancel and quit on the confirm dialog need no action here, because that dialog closes itself
     * and this one stays as it was.
     */
    @Override
    public void onClickGenDialogBtnCancel() {

    }

    @Override
    public void onClickGenDialogBtnQuit() {

    }

    public interface LevelResetedListener {
        public void reseted();
    }

}
