/*
 * Host callbacks a fragment uses for alerts, a loading indicator, running work on the UI thread
 * and finishing; three fragment listener interfaces extend it.
 */
package br.com.teldalin.oibazar.view.fragments.listeners;

import br.com.teldalin.oibazar.view.AlertAction;

public interface BaseFragmentListener {
    void showAlert(String title, String message, AlertAction positiveAction);
    void showAlert(String title, String message, AlertAction negativeAction, AlertAction positiveAction);
    void showLoading();
    void hideLoading();

    void runOnUiThread(Runnable action);
    void finish();
}
