/*
 * Shows the settings screen. It has a sound toggle persisted in default shared preferences, plus
 * entries for instructions, the shop, more apps, rating, sharing, the Facebook page and, when
 * ConsentActivity.isEu is true, the privacy consent screen. onCreateView loads the sound state and
 * speaker icon before it wires every entry to the single onClick switch. onResume refreshes the
 * coin count and hides the shop entry in Amazon mode.
 */
package com.galvivik.football.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galvivik.football.HowToPlayActivity;
import com.galvivik.football.shop.ShopActivity;
import com.galvivik.football.utils.Constants;
import com.galvivik.football.utils.Utils;
import com.galvivik.lib.GalvivikLib;
import com.galvivik.lib.consent.ConsentActivity;
import com.galvivik.scratch.football.quiz.R;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    private ImageView imgSound;
    /**
     * Cached copy of PREF_SOUND_ON; onClickSoundBtn flips it and writes the preference in the same
     * step, so the field, the icon and the stored value stay in step.
     */
    private boolean soundOn;
    private View rootView;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings_2017, container, false);
        imgSound = rootView.findViewById(R.id.imgSound);
        prepareSpeakerView();
        setViews();
        return rootView;
    }

    private void setAmazon() {
        if (GalvivikLib.isAmazonOn()) {
            rootView.findViewById(R.id.include_ly_more_coins).setVisibility(View.GONE);
        }
    }

    private void setViews() {
        rootView.findViewById(R.id.include_ly_more_coins).setOnClickListener(this);
        rootView.findViewById(R.id.onClickSoundBtn).setOnClickListener(this);
        rootView.findViewById(R.id.onClickInstructions).setOnClickListener(this);
        rootView.findViewById(R.id.onClickMoreApps).setOnClickListener(this);
        rootView.findViewById(R.id.onClickRate).setOnClickListener(this);
        rootView.findViewById(R.id.onClickShare).setOnClickListener(this);
        rootView.findViewById(R.id.onClickFacebook).setOnClickListener(this);

        // When isEu is false, the privacy entry is hidden and never gets a listener.
        if (ConsentActivity.isEu(getActivity()))
            rootView.findViewById(R.id.onClickPrivacy).setOnClickListener(this);
        else
            rootView.findViewById(R.id.onClickPrivacy).setVisibility(View.GONE);
    }

    private void prepareSpeakerView() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // Defaults to true, so sound counts as on until the preference is first written false.
        soundOn = prefs.getBoolean(Constants.PREF_SOUND_ON, true);
        if (soundOn) {
            imgSound.setImageResource(R.drawable.ic_speaker);
        } else { // sound is off
            imgSound.setImageResource(R.drawable.ic_speaker_off);
        }
    }

    /**
     * Toggles from the cached soundOn, not a fresh preference read. For example, with soundOn true
     * a tap sets it false, shows ic_speaker_off and stores false. apply writes the change
     * asynchronously without blocking the tap.
     */
    public void onClickSoundBtn() {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        if (soundOn) {
            soundOn = false;
            imgSound.setImageResource(R.drawable.ic_speaker_off);
            prefs.edit().putBoolean(Constants.PREF_SOUND_ON, false).apply();
        } else {
            soundOn = true;
            imgSound.setImageResource(R.drawable.ic_speaker);
            prefs.edit().putBoolean(Constants.PREF_SOUND_ON, true).apply();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onClickSoundBtn:
                onClickSoundBtn();
                break;
            case R.id.onClickInstructions:
                startActivity(new Intent(getActivity(), HowToPlayActivity.class));
                break;
            case R.id.onClickMoreApps:
                GalvivikLib.launchMoreApps(getActivity());
                break;
            case R.id.onClickRate:
                GalvivikLib.showRate(getActivity(), getString(R.string.app_name), R.mipmap.ic_launcher);
                break;
            case R.id.onClickShare:
                GalvivikLib.share(getActivity(), getString(R.string.app_name), getString(R.string.share_text));
                break;
            case R.id.include_ly_more_coins:
                // The shop intent is built from the application context, while the instructions
                // intent uses the activity.
                startActivity(new Intent(getActivity().getApplicationContext(), ShopActivity.class));
                break;
            case R.id.onClickFacebook:
                GalvivikLib.showFacebookPage(getActivity(), false);
                break;
            case R.id.onClickPrivacy:
                ConsentActivity.showConsentActivity(getActivity(), R.string.app_name, R.mipmap.ic_launcher, true, false);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on every resume, so a coin count changed while another activity was in front
        // shows on return; setAmazon runs here as well because rootView exists by now.
        Utils.setCoins(rootView.findViewById(R.id.txt_coins), getActivity());
        setAmazon();
    }
}
