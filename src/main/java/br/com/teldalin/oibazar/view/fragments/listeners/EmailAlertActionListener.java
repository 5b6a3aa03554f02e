/*
 * Callback for an email alert action, handed the alert's email input field.
 */
package br.com.teldalin.oibazar.view.fragments.listeners;

import android.widget.EditText;

public interface EmailAlertActionListener {
    void onClickEmailAlertAction(EditText emailField);
}
