/*
 * Host callback for the settings fragment's close button, on top of the shared fragment callbacks.
 */
package br.com.teldalin.oibazar.view.fragments.listeners;

public interface SettingsFragmentListener extends BaseFragmentListener {
    void onPressedButtonClose();
}
