/*
 * Login screen fragment. It reads an email and password from bound fields and passes them to the
 * listener's startLogin. It also hands the forgot-password action to the listener. Debug builds
 * prefill both fields. The host shows or hides the invalid-credentials label through
 * setTextViewInvalidInfoVisibility, and the label is hidden again whenever either field gains
 * focus.
 */
package br.com.teldalin.oibazar.view.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.teldalin.oibazar.BuildConfig;
import br.com.teldalin.oibazar.R;
import br.com.teldalin.oibazar.view.fragments.listeners.LoginFragmentListener;

import butterknife.BindView;
import butterknife.OnClick;

public class LoginFragment extends BaseFragment<LoginFragmentListener> {

    @BindView(R.id.editTextEmail)
    EditText editTextEmail;

    @BindView(R.id.editTextPassword)
    EditText editTextPassword;

    @BindView(R.id.textViewInvalidInfo)
    TextView textViewInvalidInfo;

    @BindView(R.id.buttonForgotPassword)
    Button buttonForgotPassword;

    @BindView(R.id.buttonSend)
    Button buttonSend;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initViews() {
        super.initViews();
        clearEditTextSelection();

        // BuildConfig.DEBUG is true only in debug builds, so release builds start with empty
        // fields.
        if (BuildConfig.DEBUG) {
            editTextEmail.setText("store@shop.example");
            editTextPassword.setText("PASSWORD_PLACEHOLDER");
        }

        // A single listener serves both fields. It acts only on gaining focus, and losing focus
        // leaves the label as it is.
        View.OnFocusChangeListener commonListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    setTextViewInvalidInfoVisibility(View.GONE);
            }
        };

        editTextEmail.setOnFocusChangeListener(commonListener);
        editTextPassword.setOnFocusChangeListener(commonListener);
    }

    @OnClick(R.id.buttonSend)
    public void onClickSendButton(View view) {
        // Focus is cleared before the listener is called, so neither field is left focused while
        // the login request runs.
        clearEditTextSelection();
        listener.startLogin(editTextEmail.getText().toString(), editTextPassword.getText().toString());
    }

    @OnClick(R.id.buttonForgotPassword)
    public void onClickForgotPasswordButton(View view) {
        clearEditTextSelection();
        listener.startForgotPassword();
    }

    private void clearEditTextSelection () {
        editTextEmail.clearFocus();
        editTextPassword.clearFocus();
    }

    /**
     * Public so the host can show the error after a failed login; the change is posted through the
     * listener's runOnUiThread.
     */
    public void setTextViewInvalidInfoVisibility(final int visibility) {
        listener.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewInvalidInfo.setVisibility(visibility);
            }
        });
    }
}
