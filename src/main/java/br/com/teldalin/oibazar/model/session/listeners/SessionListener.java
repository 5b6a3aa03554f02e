/*
 * Reports a login outcome: resulting session validity and whether a network error occurred.
 */
package br.com.teldalin.oibazar.model.session.listeners;

public interface SessionListener {
    void onSessionResult(boolean valid, boolean networkError);
}
