package br.com.teldalin.oibazar.view;

import android.content.DialogInterface;

/**
 * A button of an alert: its title and what a click on it does.
 */
public class AlertAction {
    private String title;
    private DialogInterface.OnClickListener onClickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DialogInterface.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
