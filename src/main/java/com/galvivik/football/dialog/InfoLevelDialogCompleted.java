/*
 * Shows a summary of the selected level in a dialog with no title bar: sublevels played out of
 * Game.SIZE_LEVEL_SUBLEVELS, the level score, counts of logos completed and failed, the level
 * number and a star image. onCreateView inflates the layout, wires the two clickable views and
 * asks Game for the game entity. Its listener picks the level at Game.WORLD_SELECTED and
 * Game.LEVEL_SELECTED and calls continueCreate, which fills in the views. Both clicks only dismiss
 * the dialog.
 */
package com.galvivik.football.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvivik.football.interfaces.GameEntityListener;
import com.galvivik.football.model.GameEntity;
import com.galvivik.football.model.LevelEntity;
import com.galvivik.football.utils.Game;
import com.galvivik.scratch.football.quiz.R;

public class InfoLevelDialogCompleted extends DialogFragment implements View.OnClickListener {

    /**
     * Holds the inflated root so that continueCreate, run from the game entity listener, can find
     * its views; it is set before getGameEntity is called.
     */
    private View v;
    /**
     * Set by the listener just before continueCreate, which reads all of its values from it.
     */
    private LevelEntity levelSelected;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.dialog_info_level_completed, container, false);

        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        v.findViewById(R.id.lyQuit).setOnClickListener(this);
        v.findViewById(R.id.btnPlayLevel).setOnClickListener(this);

        // The level is only known once this listener runs, so all text and images are filled in
        // from there rather than here.
        Game.getInstance().getGameEntity(getActivity(), new GameEntityListener() {
            @Override
            public void onGameEntityGot(final GameEntity gameEntity) {
                levelSelected = gameEntity.worldEntityList[Game.WORLD_SELECTED].levelEntityList[Game.LEVEL_SELECTED];

                continueCreate();
            }
        });

        return v;
    }

    private void continueCreate() {
        // Played sublevels are completed plus failed. For example, 12 completed and 5 failed show
        // as "17/" followed by Game.SIZE_LEVEL_SUBLEVELS.
        final int logosTotal = levelSelected.logosCompleted + levelSelected.logosFailed;
        ((TextView) v.findViewById(R.id.txtSubLevelsCompleted)).setText(logosTotal + "/" + Game.SIZE_LEVEL_SUBLEVELS);
        ((TextView) v.findViewById(R.id.txtScoreInfoLevel)).setText(Integer.toString(levelSelected.score));
        ((TextView) v.findViewById(R.id.txtLogosCompleted)).setText(Integer.toString(levelSelected.logosCompleted));
        ((TextView) v.findViewById(R.id.txtLogosFailed)).setText(Integer.toString(levelSelected.logosFailed));
        ((TextView) v.findViewById(R.id.txtLevelUp)).setText("Level " + Integer.toString(Game.LEVEL_SELECTED + 1));

        ImageView img = v.findViewById(R.id.imgStarInfoLeve1);
        // Star values 1 to 3 pick the matching image; any other value, including 0, shows the
        // empty-stars image.
        switch (levelSelected.stars) {
            case 1:
                img.setImageDrawable(getResources().getDrawable(R.drawable.stars_big_1_on));
                break;
            case 2:
                img.setImageDrawable(getResources().getDrawable(R.drawable.stars_big_2_on));
                break;
            case 3:
                img.setImageDrawable(getResources().getDrawable(R.drawable.stars_big_3_on));
                break;
            default:
                img.setImageDrawable(getResources().getDrawable(R.drawable.stars_big_0_on));
                break;
        }

        // Once every sublevel has been played, the play button is removed, so only quitting is
        // left.
        if (levelSelected.logosCompleted + levelSelected.logosFailed >= Game.SIZE_LEVEL_SUBLEVELS) {
            v.findViewById(R.id.btnPlayLevel).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // Both clickable views close the dialog; the play button has no other effect here.
        if (id == R.id.btnPlayLevel) {
            dismiss();
        } else if (id == R.id.lyQuit) {
            dismiss();
        }

    }
}
