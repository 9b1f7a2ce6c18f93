/*
 * Shows an exit prompt with a sound toggle, a confirm button and a quit area, forwarding each
 * choice to an optional GenericDialogListener. The sound setting lives in the default
 * SharedPreferences under Constants.PREF_SOUND_ON and counts as on when absent. The toggle flips
 * it, updates the icon and then closes the dialog the same way the quit area does.
 */
package com.galvivik.football.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import com.galvivik.football.interfaces.GenericDialogListener;
import com.galvivik.football.utils.Constants;
import com.galvivik.scratch.football.quiz.R;

public class ExitGameDialog extends DialogFragment {

    private GenericDialogListener genericDialogListener;

    /**
     * Must be set before a button is pressed; with no listener the buttons only dismiss.
     */
    public void setDataChangedListener(GenericDialogListener genericDialogListener) {
        this.genericDialogListener = genericDialogListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_exit_game, container, false);

        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final ImageButton btnSound = v.findViewById(R.id.btnSound);
        Button btnOk = v.findViewById(R.id.btnMenuNoExit);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The icon reflects the stored value when the dialog opens; a missing key counts as sound
        // on.
        if (prefs.getBoolean(Constants.PREF_SOUND_ON, true))
            btnSound.setImageResource(R.drawable.ic_speaker);
        else
            btnSound.setImageResource(R.drawable.ic_speaker_off);

        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is re-read on each click so the flip starts from the stored
                // value; apply updates the in-memory value at once and writes to disk in the
                // background.
                if (prefs.getBoolean(Constants.PREF_SOUND_ON, true)) {
                    btnSound.setImageResource(R.drawable.ic_speaker_off);
                    prefs.edit().putBoolean(Constants.PREF_SOUND_ON, false).apply();
                } else {
                    btnSound.setImageResource(R.drawable.ic_speaker);
                    prefs.edit().putBoolean(Constants.PREF_SOUND_ON, true).apply();
                }

                // The sound toggle also reports onClickGenDialogBtnQuit, so the listener cannot
                // tell it apart from the quit area.
                if (genericDialogListener != null)
                    genericDialogListener.onClickGenDialogBtnQuit();

                dismiss();
            }
        });

        // This button reports onClickGenDialogBtnOk, the only path here that does, before closing.
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (genericDialogListener != null)
                    genericDialogListener.onClickGenDialogBtnOk();

                dismiss();
            }
        });

        v.findViewById(R.id.lyQuit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (genericDialogListener != null)
                    genericDialogListener.onClickGenDialogBtnQuit();

                dismiss();
            }
        });

        return v;
    }

}
