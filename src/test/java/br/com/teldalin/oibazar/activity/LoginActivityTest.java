package br.com.teldalin.oibazar.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import br.com.teldalin.oibazar.PortalTestCase;
import br.com.teldalin.oibazar.R;

import org.junit.Test;

public class LoginActivityTest extends PortalTestCase {

    @Test
    public void theLauncherShowsTheLoginForm() {
        LoginActivity activity = launchApp();

        View form = activity.findViewById(R.id.fragmentLogin);
        assertTrue(form.isShown());
        assertTrue(form.findViewById(R.id.editTextEmail) instanceof EditText);
        assertTrue(form.findViewById(R.id.editTextPassword) instanceof EditText);
        assertFalse(activity.findViewById(R.id.fragmentForgotPassword).isShown());
    }
}
