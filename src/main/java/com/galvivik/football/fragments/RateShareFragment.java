/*
 * Shows a rate-and-share screen with the coin count and three tap targets. Rating goes to
 * GalvivikLib.showRate with the app name and launcher icon. Sharing goes to GalvivikLib.share with
 * the app name and share text. The coins area opens ShopActivity. All wiring happens once in
 * onCreateView.
 */
package com.galvivik.football.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galvivik.football.shop.ShopActivity;
import com.galvivik.football.utils.Utils;
import com.galvivik.lib.GalvivikLib;
import com.galvivik.scratch.football.quiz.R;

public class RateShareFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rate_share, container, false);

        // coins
        Utils.setCoins(rootView.findViewById(R.id.txt_coins), getActivity());
        // rating
        rootView.findViewById(R.id.ly_rating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalvivikLib.showRate(getActivity(), getString(R.string.app_name), R.mipmap.ic_launcher);
            }
        });
        // share
        rootView.findViewById(R.id.ly_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalvivikLib.share(getActivity(), getString(R.string.app_name), getString(R.string.share_text));
            }
        });
        // coins
        rootView.findViewById(R.id.include_ly_more_coins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built from the application context, but the activity is still
                // launched through this fragment.
                startActivity(new Intent(getActivity().getApplicationContext(), ShopActivity.class));
            }
        });

        return rootView;
    }
}
