/*
 * Alert action that also carries an email listener, which is held in a plain field with a getter
 * and setter and no other logic.
 */
package br.com.teldalin.oibazar.view;

import br.com.teldalin.oibazar.view.fragments.listeners.EmailAlertActionListener;

public class EmailAlertAction extends AlertAction {
    private EmailAlertActionListener listener;

    public EmailAlertActionListener getListener() {
        return listener;
    }

    public void setListener(EmailAlertActionListener listener) {
        this.listener = listener;
    }
}
