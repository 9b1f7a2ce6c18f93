/*
 * Offers ad removal for 100 coins kept in the default SharedPreferences. onCreateView reads the
 * balance once, then shows either the buy button (100 coins or more) or the insufficient-coins
 * layout. The buy button works in two steps through isBougth. The first click takes 100 coins,
 * sets Constants.PREF_REMOVE_ADS and turns the button into OK. The second click closes the dialog,
 * starts MenuActivity and finishes the current activity. The get-more-coins button opens
 * ShopActivity instead.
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

import com.galvivik.football.MenuActivity;
import com.galvivik.football.shop.ShopActivity;
import com.galvivik.football.utils.Constants;
import com.galvivik.scratch.football.quiz.R;

public class RemoveAdsDialog extends DialogFragment {

    /**
     * Stays false until the first buy click. It is reset on every onCreateView, so a rebuilt
     * dialog starts again at the buy step.
     */
    private boolean isBougth;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_ads, container, false);

        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final Button btnGetMoreCoins = view.findViewById(R.id.btnGetMoreCoinsBrush);
        final View lyQuit = view.findViewById(R.id.lyQuit);
        final Button btnGetItBrush = view.findViewById(R.id.btnGetItBrush);
        final View lyInsufficientCoins = view.findViewById(R.id.lyInsufficientCoins);
        final View lyCoinsDoubleBrush = view.findViewById(R.id.lyCoinsDoubleBrush);
        final TextView txtDoubleBrushModifiable = view.findViewById(R.id.txtDoubleBrushModifiable);
        final TextView txtCoins = view.findViewById(R.id.txtCoinsDialog);

        isBougth = false;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final int coins = prefs.getInt(Constants.PREF_COINS, 0);
        txtCoins.setText(Integer.toString(coins) + " " + getString(R.string.coins));

        // With 99 coins the buy button is hidden; with 100 it shows, and buying leaves 0.
        if (coins >= 100) {
            lyInsufficientCoins.setVisibility(View.GONE);
            btnGetItBrush.setVisibility(View.VISIBLE);
        } else {
            lyInsufficientCoins.setVisibility(View.VISIBLE);
            btnGetItBrush.setVisibility(View.GONE);
        }


        lyQuit.setOnClickListener(v -> dismiss());

        btnGetItBrush.setOnClickListener(v -> {
            // The first click buys; any later click leaves the dialog and restarts the menu.
            if (!isBougth) {
                isBougth = true;
                // The new balance comes from the coins read when the view was built, not from a
                // fresh read of the preference.
                // Two separate edits, each applied on its own.
                prefs.edit().putInt(Constants.PREF_COINS, coins - 100).apply();
                prefs.edit().putBoolean(Constants.PREF_REMOVE_ADS, true).apply();

                // After buying, the coin row is hidden and the same button becomes an OK button,
                // with the lib's "ok" text.
                lyCoinsDoubleBrush.setVisibility(View.GONE);
                btnGetItBrush.setText(com.galvivik.lib.R.string.ok);
                txtDoubleBrushModifiable.setText(getString(R.string.ads_4));
            } else {
                // Starting MenuActivity and finishing the current one sends the user back to the
                // menu, which reads the ad setting again.
                dismiss();
                final Intent myIntent = new Intent(getActivity(), MenuActivity.class);
                getActivity().startActivity(myIntent);
                getActivity().finish();
            }

        });


        // Opens the shop and closes this dialog; no coins change here.
        btnGetMoreCoins.setOnClickListener(v -> {
            final Intent myIntent = new Intent(getActivity(), ShopActivity.class);
            startActivity(myIntent);
            dismiss();
        });

        return view;
    }


}
