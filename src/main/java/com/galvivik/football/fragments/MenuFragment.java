/*
 * Runs the main menu screen: every control is wired to one onClick switch, and the coin count and
 * difficulty highlight are redrawn on each resume. Taps lead to the shop, settings, rate/share
 * screen, remove-ads dialog or a new game. Starting a game has up to three steps. First, the
 * how-to-play activity is shown unless a preference says it was already seen. Then
 * GalvivikLib.showHomeAd may show an ad. Only when that call returns false does
 * startGamePostHomeAd swap in the game fragment. A return from the how-to-play activity re-enters
 * this path through onActivityResult.
 */
package com.galvivik.football.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvivik.football.HowToPlayActivity;
import com.galvivik.football.MenuActivity;
import com.galvivik.football.dialog.RemoveAdsDialog;
import com.galvivik.football.interfaces.GenericDialogListener;
import com.galvivik.football.shop.ShopActivity;
import com.galvivik.football.utils.Constants;
import com.galvivik.football.utils.Game;
import com.galvivik.football.utils.Utils;
import com.galvivik.lib.GalvivikLib;
import com.galvivik.scratch.football.quiz.R;

public class MenuFragment extends Fragment implements GenericDialogListener, View.OnClickListener {
    public static final String TAG = "MenuFragment";
    /**
     * The game fragment is added and looked up under this tag, so a later start reuses the
     * instance still held by the fragment manager instead of building another WorldsFragment.
     */
    private static final String NEW_GAME_FRAGMENT = "NEW_GAME_FRAGMENT";
    private View rootView;
    private TextView txtCoins;
    /**
     * Assigned only in onCreateView, so setDifficulty, which recolours them, must not run before
     * the view exists; at most one of them carries the highlight colour.
     */
    private Button btn_easy, btn_normal, btn_hard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_menu_2017, container, false);
        rootView.findViewById(R.id.lyMenuRateShare).setOnClickListener(this);
        rootView.findViewById(R.id.lyMenuSettings).setOnClickListener(this);
        rootView.findViewById(R.id.lyMenuLeaderboard).setOnClickListener(this);
        rootView.findViewById(R.id.lyMenuRemoveAds_).setOnClickListener(this);
        rootView.findViewById(R.id.btn_start_game).setOnClickListener(this);
        rootView.findViewById(R.id.include_ly_more_coins).setOnClickListener(this);
        // Keeps this fragment instance when the host activity is recreated for a configuration
        // change, although onCreateView still runs again and rebinds the views.
        setRetainInstance(true);
        txtCoins = rootView.findViewById(R.id.txt_coins);
        GalvivikLib.setImageMoreApps(rootView.findViewById(R.id.imgMoreApps), getActivity());

        btn_easy = rootView.findViewById(R.id.btn_easy);
        btn_normal = rootView.findViewById(R.id.btn_normal);
        btn_hard = rootView.findViewById(R.id.btn_hard);
        btn_easy.setOnClickListener(this);
        btn_normal.setOnClickListener(this);
        btn_hard.setOnClickListener(this);

        return rootView;
    }

    /**
     * Hides the shop, leaderboard and remove-ads entries in Amazon mode; nothing here makes them
     * visible again, so outside that mode they keep the layout's visibility.
     */
    private void setAmazon() {
        if (GalvivikLib.isAmazonOn()) {
            rootView.findViewById(R.id.include_ly_more_coins).setVisibility(View.GONE);
            rootView.findViewById(R.id.lyMenuLeaderboard).setVisibility(View.GONE);
            rootView.findViewById(R.id.lyMenuRemoveAds_).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on every resume, not once at creation, so values changed while another screen
        // was in front appear on return.
        Utils.setCoins(txtCoins, getActivity());
        setAmazon();
        // Null skips the write and only redraws the highlight from the stored difficulty.
        setDifficulty(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_easy:
                setDifficulty(Game.DIFFICULTY_EASY);
                break;
            case R.id.btn_normal:
                setDifficulty(Game.DIFFICULTY_NORMAL);
                break;
            case R.id.btn_hard:
                setDifficulty(Game.DIFFICULTY_HARD);
                break;
            case R.id.include_ly_more_coins:
                startActivity(new Intent(getActivity(), ShopActivity.class));
                break;
            case R.id.btn_start_game:
                onClickNewGame();
                break;
            case R.id.lyMenuSettings:
                getFragmentManager().beginTransaction().replace(R.id.content_frame,
                        new SettingsFragment()).commit();
                break;
            case R.id.lyMenuRateShare:
                getFragmentManager().beginTransaction().replace(R.id.content_frame,
                        new RateShareFragment()).commit();
                break;
            case R.id.lyMenuRemoveAds_:
                // If the remove-ads preference is already true the tap returns at once; otherwise
                // a cancelable RemoveAdsDialog is shown on the activity's fragment manager.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                if (prefs.getBoolean(Constants.PREF_REMOVE_ADS, false) == true)
                    return;
                RemoveAdsDialog dialog = new RemoveAdsDialog();
                dialog.setCancelable(true);
                dialog.show(getActivity().getSupportFragmentManager(), "removeAdsDialog_fragment");
                break;

        }
    }

    /**
     * On a start where PREF_HOW_TO_PLAY_SHOWN is absent or false, this opens HowToPlayActivity for
     * result, and onActivityResult later calls startGame for RC_HOW_TO_PLAY. When the preference
     * is true, it goes straight to startGame.
     */
    public void onClickNewGame() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (prefs.getBoolean(Constants.PREF_HOW_TO_PLAY_SHOWN, false))
            startGame();
        else {
            startActivityForResult(new Intent(getActivity(), HowToPlayActivity.class),
                    MenuActivity.RC_HOW_TO_PLAY);
        }
    }

    /**
     * A false result means no ad was shown, so the game starts now; when showHomeAd returns true,
     * this method starts nothing.
     */
    public void startGame() {
        if(GalvivikLib.showHomeAd(this) == false)
            startGamePostHomeAd();
    }

    /**
     * Replaces the content frame with the fragment already registered under NEW_GAME_FRAGMENT, or
     * with a new WorldsFragment if none exists. The transaction is added to the back stack under
     * the same name, so Back pops it and returns to this menu.
     */
    public void startGamePostHomeAd() {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(NEW_GAME_FRAGMENT);
        if (fragment != null)
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    fragment, NEW_GAME_FRAGMENT).addToBackStack(NEW_GAME_FRAGMENT).commit();
        else
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    new WorldsFragment(), NEW_GAME_FRAGMENT).addToBackStack(NEW_GAME_FRAGMENT).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return with RC_MAIN_ACTIVITY passes the activity's fragment manager to
        // Utils.setMenuFragment.
        if (requestCode == MenuActivity.RC_MAIN_ACTIVITY) {
            Utils.setMenuFragment(getActivity().getSupportFragmentManager());
        }
        // returning from the how-to-play screen
        if (requestCode == MenuActivity.RC_HOW_TO_PLAY) {
            startGame();
        }
        // Request code 1953 also starts the game. The result code is not checked for any of these
        // requests, so a cancelled return still proceeds.
        if (requestCode == 1953)
            startGame();
    }

    /**
     * These three callbacks are required by GenericDialogListener, and this screen takes no action
     * on any of them.
     */
    @Override
    public void onClickGenDialogBtnOk() {
    }

    @Override
    public void onClickGenDialogBtnCancel() {
    }

    @Override
    public void onClickGenDialogBtnQuit() {
    }

    /**
     * Saves num through Game when it is non-null, resets all three buttons to the dark colour, and
     * then highlights the button matching the stored value. For example, a tap on btn_hard saves
     * DIFFICULTY_HARD and turns only btn_hard yellow. A stored value matching none of the three
     * cases leaves all three dark.
     */
    private void setDifficulty(Integer num){
        if(num != null)
            Game.getInstance().setDifficulty(getActivity(), num);
        unselectBtn(btn_easy);
        unselectBtn(btn_normal);
        unselectBtn(btn_hard);
        switch (Game.getInstance().getDifficulty(getActivity())){
            case Game.DIFFICULTY_EASY:
                selectBtn(btn_easy); break;
            case Game.DIFFICULTY_NORMAL:
                selectBtn(btn_normal); break;
            case Game.DIFFICULTY_HARD:
                selectBtn(btn_hard); break;
        }
    }

    private void unselectBtn(Button btn){
        btn.setTextColor(getResources().getColor(R.color.txt_2017_dark));
    }

    private void selectBtn(Button btn){
        btn.setTextColor(getResources().getColor(R.color.new_yellow));
    }
}
