/*
 * Shows a non-cancellable dialog with a coins label and two close controls, both of which notify
 * the listener and then dismiss. showDialog builds the dialog, stores coins and listener in fields
 * and adds it through a fragment transaction that tolerates state loss.
 */
package com.galvivik.football.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galvivik.scratch.football.quiz.R;

public class CongratsDialog extends DialogFragment {

    private CongratsListener congratsListener;
    private String coins;

    public void setCoins(String coins) {
        this.coins = coins;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_congrats, container, false);

        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Called here, before the dialog's content is set, because Window.requestFeature must come
        // before content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Button btnOk = v.findViewById(R.id.btnOkCongrats);
        View btnQuit = v.findViewById(R.id.lyQuit);
        TextView txtCoins = v.findViewById(R.id.txtCoinsCongrtas);

        txtCoins.setText(coins);

        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissThis();
            }
        });

        btnQuit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissThis();
            }
        });

        return v;
    }

    /**
     * The listener runs before dismiss, so it sees the dialog still attached; any exception from
     * dismiss is ignored.
     */
    private void dismissThis() {
        if (congratsListener != null)
            congratsListener.onClickClose();

        try {
            dismiss();
        } catch (Exception e) {

        }
    }

    private void setParameters(String coins, CongratsListener congratsListener) {
        this.coins = coins;
        this.congratsListener = congratsListener;
    }

    public static CongratsDialog showDialog(FragmentActivity fragmentActivity, String coins, CongratsListener congratsListener) {
        CongratsDialog congratsDialog = new CongratsDialog();

        congratsDialog.setParameters(coins, congratsListener);
        // With cancelling disabled, back presses and outside touches do nothing, so the two
        // buttons are the only route to the listener's close call.
        congratsDialog.setCancelable(false);

        try {
            FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();

            ft.add(congratsDialog, "dialog_fragment");
            // If the transaction throws IllegalStateException, it is dropped and the dialog is
            // still returned, though not shown.
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }

        return congratsDialog;
    }

    public interface CongratsListener {
        public void onClickClose();
    }

}
