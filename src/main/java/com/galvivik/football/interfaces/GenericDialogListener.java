package com.galvivik.football.interfaces;

/**
 * Generic interface for catching events into dialogs ui.
 */
public interface GenericDialogListener {

    /**
     * The user click on the button ok into a dialog
     */
    void onClickGenDialogBtnOk();

    /**
     * The user click on the button cancel into a dialog
     */
    void onClickGenDialogBtnCancel();

    /**
     * The user click on the button quit continuing into other into a dialog
     */
    void onClickGenDialogBtnQuit();
}
