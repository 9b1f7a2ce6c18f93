/*
 * Shows a message with either one or two buttons plus a quit area, choosing the layout by whether
 * a second label was supplied. The texts and listener are held in fields set by
 * setDataChangedListener and read once in onCreateView, so they must be set before the view is
 * created. Every control reports to the listener when one is present and then dismisses.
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

import com.galvivik.football.interfaces.GenericDialogListener;
import com.galvivik.scratch.football.quiz.R;

public class GenericDialog extends DialogFragment {

    private GenericDialogListener genericDialogListener;
    private String btn1Text;
    private String btn2Text;
    private String mainText;

    /**
     * btn1Text labels the confirm button in both layouts; btn2Text, when non-null, labels the
     * cancel button and selects the two-button layout.
     */
    public void setDataChangedListener(String mainText, String btn1Text, String btn2Text, GenericDialogListener genericDialogListener) {
        this.genericDialogListener = genericDialogListener;
        this.btn1Text = btn1Text;
        this.btn2Text = btn2Text;
        this.mainText = mainText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_generic, container, false);

        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final Button btnOne = v.findViewById(R.id.btn1Ok);
        final Button btnTwoOk = v.findViewById(R.id.btn2Ok);
        final Button btnTwoCancel = v.findViewById(R.id.btn2Cancel);
        View btnQuit = v.findViewById(R.id.lyQuit);
        TextView txtGenericDialogText = v.findViewById(R.id.txtMain);

        txtGenericDialogText.setText(mainText);

        final View oneButtonLayout = v.findViewById(R.id.ly_one_button);
        final View twoButtonsLayout = v.findViewById(R.id.ly_two_buttons);

        // For example, ("Reset level?", "OK", "Cancel") hides the single button and shows OK and
        // Cancel, while ("Done", "OK", null) shows only OK, so no cancel callback can occur.
        if (btn2Text != null) {
            oneButtonLayout.setVisibility(View.GONE);
            twoButtonsLayout.setVisibility(View.VISIBLE);

            btnTwoOk.setText(btn1Text);
            btnTwoCancel.setText(btn2Text);

            // Both confirm buttons report onClickGenDialogBtnOk, so the listener sees the same
            // event whichever layout was shown.
            btnTwoOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (genericDialogListener != null)
                        genericDialogListener.onClickGenDialogBtnOk();

                    dismiss();
                }
            });

            btnTwoCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (genericDialogListener != null)
                        genericDialogListener.onClickGenDialogBtnCancel();

                    dismiss();
                }
            });
        } else {
            oneButtonLayout.setVisibility(View.VISIBLE);
            twoButtonsLayout.setVisibility(View.GONE);

            btnOne.setText(btn1Text);

            btnOne.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (genericDialogListener != null)
                        genericDialogListener.onClickGenDialogBtnOk();

                    dismiss();
                }
            });
        }

        // The quit area exists in both layouts and reports its own callback, separate from cancel.
        btnQuit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (genericDialogListener != null)
                    genericDialogListener.onClickGenDialogBtnQuit();

                dismiss();
            }
        });

        return v;
    }

}
