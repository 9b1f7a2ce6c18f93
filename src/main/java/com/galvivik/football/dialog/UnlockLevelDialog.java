/*
 * Lets the player unlock a world for 100 coins from the default SharedPreferences. The caller
 * passes the WorldEntity and a close listener through setParams before showing the dialog.
 * onCreateView reads the balance once and shows either the unlock button (100 or more) or the
 * get-more-coins button. Unlocking takes 100 coins, clears the world's block and saves it with
 * UtilsDB.updateWorld, then reuses get-more-coins as an OK button. The unlock flag then makes that
 * button call onReloadWorld and dismiss, rather than open ShopActivity. onSaveInstanceState stores
 * the world's order so that a rebuild can find the world again.
 */
package com.galvivik.football.dialog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvivik.football.db.UtilsDB;
import com.galvivik.football.model.WorldEntity;
import com.galvivik.football.shop.ShopActivity;
import com.galvivik.football.utils.Constants;
import com.galvivik.football.utils.Game;
import com.galvivik.scratch.football.quiz.R;

public class UnlockLevelDialog extends DialogFragment {

    /**
     * Becomes true after a successful unlock and changes what the get-more-coins button does.
     */
    private boolean unlock = false;
    /**
     * Called on quit and on the OK click after unlocking. On rebuild it is replaced by a listener
     * that does nothing.
     */
    private OnCloseDialogUnlockListener onCloseDialogUnlockListener;
    private WorldEntity worldEntity;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_unlock_level, container, false);

        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // A dialog rebuilt from saved state, as after turning the device, has lost what setParams
        // gave it: the world comes back from its saved index, and the page redraws on its next
        // resume.
        if (savedInstanceState != null) {
            onCloseDialogUnlockListener = () -> { };
            // The saved order is used as an index into worldEntityList, so each world's order must
            // match its position there.
            Game.getInstance().getGameEntity(getActivity(), gameEntity -> worldEntity = gameEntity.worldEntityList[savedInstanceState.getInt("world")]);
        }

        final Button btnGetMoreCoinsUnlock = view.findViewById(R.id.btnGetMoreCoinsUnlock);
        final TextView txtBasic = view.findViewById(R.id.txtBasic);
        final TextView txtCoins = view.findViewById(R.id.txtCoinsDialog);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final int coins = prefs.getInt(Constants.PREF_COINS, 0);

        final View ly_coins_unlock = view.findViewById(R.id.ly_coins_unlock);
        txtCoins.setText(Integer.toString(coins) + " " + getString(R.string.coins));
        final Button btnUnlockDialog = view.findViewById(R.id.btnUnlockDialog);

        // With 99 coins only get-more-coins shows; with 100 or more only the unlock button shows.
        if (coins < 100) {
            btnUnlockDialog.setVisibility(View.GONE);
        } else {
            btnGetMoreCoinsUnlock.setVisibility(View.GONE);
        }


        // Quitting always asks the caller to reload the world, whether or not anything was
        // unlocked.
        view.findViewById(R.id.lyQuit).setOnClickListener(view1 -> {
            onCloseDialogUnlockListener.onReloadWorld();
            dismiss();
        });

        btnUnlockDialog.setOnClickListener(v -> {
            // Checks the balance read when the view was built, not a fresh read; 100 coins leave
            // 0.
            if (coins >= 100) {
                prefs.edit().putInt(Constants.PREF_COINS, coins - 100).apply();

                worldEntity.setBlock(false);
                UtilsDB.updateWorld(getActivity(), worldEntity);

                // The get-more-coins button comes back as the OK button; unlock, set below,
                // changes what its click does.
                btnGetMoreCoinsUnlock.setVisibility(View.VISIBLE);
                btnGetMoreCoinsUnlock.setText(com.galvivik.lib.R.string.ok);

                ly_coins_unlock.setVisibility(View.GONE);
                btnUnlockDialog.setVisibility(View.GONE);
                txtBasic.setText(getString(R.string.unlock_level));

                unlock = true;
            }

        });

        btnGetMoreCoinsUnlock.setOnClickListener(v -> {
            // After an unlock, this button reloads the world and closes; before one, it opens the
            // shop.
            if (unlock) {
                onCloseDialogUnlockListener.onReloadWorld();
                dismiss();
            } else {
                final Intent myIntent = new Intent(getActivity(), ShopActivity.class);
                startActivity(myIntent);
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // worldEntity must be set, by setParams or by the restore in onCreateView, or this call
        // fails.
        outState.putInt("world", worldEntity.order);
    }

    /**
     * Must be called before the dialog is shown; both values are used by the click handlers.
     */
    public void setParams(final WorldEntity worldEntity, final OnCloseDialogUnlockListener onCloseDialogUnlockListener) {
        this.worldEntity = worldEntity;
        this.onCloseDialogUnlockListener = onCloseDialogUnlockListener;
    }

    /**
     * The single callback the caller implements to redraw its world page when the dialog closes.
     */
    public interface OnCloseDialogUnlockListener {
        void onReloadWorld();

    }

}
