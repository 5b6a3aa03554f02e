/*
 * Fragment for requesting a password reminder. It binds its views with ButterKnife and, on setup,
 * shows a two-part colored explanation. The send button passes the typed email to the listener.
 * The host later reports the outcome through updateStatus: true switches the screen to a success
 * message with a login button, and false shows an invalid-email message. All view changes are
 * posted through the listener's runOnUiThread.
 */
package br.com.teldalin.oibazar.view.fragments;

import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.teldalin.oibazar.R;
import br.com.teldalin.oibazar.view.fragments.listeners.ForgotPasswordFragmentListener;

import butterknife.BindView;
import butterknife.OnClick;

public class ForgotPasswordFragment extends BaseFragment<ForgotPasswordFragmentListener> {

    @BindView(R.id.textViewInfo)
    TextView textViewInfo;

    @BindView(R.id.textInputLayoutEmail)
    TextInputLayout textInputLayoutEmail;

    @BindView(R.id.editTextEmail)
    EditText editTextEmail;

    @BindView(R.id.buttonBack)
    Button buttonBack;

    @BindView(R.id.buttonSend)
    Button buttonSend;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forgot_password;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setInitialInfo();
    }

    /**
     * Builds the text as the first part in the dark primary color, a space, then the second part
     * in the dark text color.
     */
    private void setInitialInfo () {
        String info1 = getString(R.string.receive_password_part1);
        String info2 = getString(R.string.receive_password_part2);

        final SpannableStringBuilder spannableStringBuilderInfo = new SpannableStringBuilder();
        spannableStringBuilderInfo.append(info1);
        spannableStringBuilderInfo.append(" ");
        spannableStringBuilderInfo.append(info2);

        // The first span covers characters 0 up to info1.length(). INCLUSIVE_EXCLUSIVE keeps text
        // typed at its start inside the span and text typed at its end outside it.
        spannableStringBuilderInfo.setSpan(new ForegroundColorSpan(getColor(R.color.colorPrimaryDark)), 0, info1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // indexOf returns the first occurrence of info2 in the combined text. If info1 is 10
        // characters long, the second span normally starts at 11, after the separator, and runs to
        // the end. INCLUSIVE_INCLUSIVE extends it over text appended later.
        spannableStringBuilderInfo.setSpan(new ForegroundColorSpan(getColor(R.color.textDark)), spannableStringBuilderInfo.toString().indexOf(info2), spannableStringBuilderInfo.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // The text is built on the calling thread, and only the setText call is handed to the
        // listener's runOnUiThread.
        listener.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewInfo.setText(spannableStringBuilderInfo);
            }
        });
    }

    /**
     * Success state: the first line is in the dark primary color and the second line, after a
     * newline, is in the dark text color.
     */
    private void setSuccessInfo () {
        String info1 = getString(R.string.email_reminder_success);
        String info2 = getString(R.string.store_email_access);

        final SpannableStringBuilder spannableStringBuilderInfo = new SpannableStringBuilder();
        spannableStringBuilderInfo.append(info1);
        spannableStringBuilderInfo.append("\n");
        spannableStringBuilderInfo.append(info2);

        spannableStringBuilderInfo.setSpan(new ForegroundColorSpan(getColor(R.color.colorPrimaryDark)), 0, info1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilderInfo.setSpan(new ForegroundColorSpan(getColor(R.color.textDark)), spannableStringBuilderInfo.toString().indexOf(info2), spannableStringBuilderInfo.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        listener.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE hides the email field but keeps its space in the layout, while the
                // back button is removed with GONE.
                textInputLayoutEmail.setVisibility(View.INVISIBLE);
                textViewInfo.setText(spannableStringBuilderInfo);
                buttonBack.setVisibility(View.GONE);

                buttonSend.setText(R.string.do_login);
                // The ButterKnife send handler is replaced here, so from now on the relabeled
                // button leaves through onClickBackButton and stops sending the email again.
                buttonSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickBackButton(view);
                    }
                });
            }
        });
    }

    /**
     * Invalid-email state: the first line uses the regular primary color and the email field stays
     * visible so the user can correct it.
     */
    private void setInvalidEmailInfo () {
        String info1 = getString(R.string.invalid_email);
        String info2 = getString(R.string.confirm_email);

        final SpannableStringBuilder spannableStringBuilderInfo = new SpannableStringBuilder();
        spannableStringBuilderInfo.append(info1);
        spannableStringBuilderInfo.append("\n");
        spannableStringBuilderInfo.append(info2);

        spannableStringBuilderInfo.setSpan(new ForegroundColorSpan(getColor(R.color.colorPrimary)), 0, info1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilderInfo.setSpan(new ForegroundColorSpan(getColor(R.color.textDark)), spannableStringBuilderInfo.toString().indexOf(info2), spannableStringBuilderInfo.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        listener.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewInfo.setText(spannableStringBuilderInfo);
            }
        });
    }

    private @ColorInt
    int getColor(@ColorRes int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    @OnClick(R.id.buttonBack)
    protected void onClickBackButton(View sender) {
        listener.onBackPressedForgotPassword();
    }

    @OnClick(R.id.buttonSend)
    protected void onClickSendButton(View view) {
        // The email text is passed exactly as typed, with no check here; validity comes back later
        // through updateStatus.
        listener.onSendPressedForgotPassword(editTextEmail.getText().toString());
    }

    /**
     * Called by the host with the result of the reminder request. Both branches only update text
     * and views, and neither one calls the listener.
     */
    public void updateStatus(boolean valid) {
        if (valid)
            setSuccessInfo();
        else
            setInvalidEmailInfo();
    }
}
