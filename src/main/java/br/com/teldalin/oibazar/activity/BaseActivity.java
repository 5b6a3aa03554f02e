package br.com.teldalin.oibazar.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import br.com.teldalin.oibazar.R;
import br.com.teldalin.oibazar.view.AlertAction;
import br.com.teldalin.oibazar.view.EmailAlertAction;
import br.com.teldalin.oibazar.view.fragments.BaseFragment;
import br.com.teldalin.oibazar.view.fragments.listeners.BaseFragmentListener;
import br.com.teldalin.oibazar.view.fragments.listeners.EmailAlertActionListener;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.text.NumberFormat;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * This class is the base Activity of the app.
 */
public class BaseActivity extends AppCompatActivity
        implements BaseFragmentListener {

    private Unbinder unbinder;

    private ProgressDialog dialog;


    /**
     * Called to initialize the Activity.
     * @param savedInstanceState An object contains the activity's previous state.
     *
     * @param layoutRes The res reference to the layout.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState, @LayoutRes int layoutRes) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        initViews();
    }


    /**
     * Modifies the activity context base to change the font.
     * @param newBase The new context base.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinds all binded views
        if (unbinder != null) {
            unbinder.unbind();
        }

        // The loading overlay goes with its screen
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    // INITIAL CONFIG

    /**
     * Prepares the views that are going to be put into the activity.
     */
    protected void initViews() {
        // Set ButterKnife views
        unbinder = ButterKnife.bind(this);

        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Carregando, por favor aguarde...");
    }



    // FRAGMENT MANAGEMENT

    /**
     * Sets the fragment visible in the next view transition.
     * @param fragment The fragment.
     * @param animated If the transition should be animated.
     */
    protected void showFragment(BaseFragment<?> fragment, boolean animated) {
        // Brings the fragment into view
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (animated) {
            int animIn = android.R.anim.fade_in;
            int animOut = android.R.anim.fade_out;
            fragmentTransaction.setCustomAnimations(animIn, animOut);
        }

        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    /**
     * Sets the fragment do not visible in the next view transition.
     * @param fragment The fragment.
     * @param animated If the transition should be animated.
     */
    protected void hideFragment(BaseFragment<?> fragment, boolean animated) {
        // Hides the fragment into view
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (animated) {
            int animIn = android.R.anim.fade_in;
            int animOut = android.R.anim.fade_out;
            fragmentTransaction.setCustomAnimations(animIn, animOut);
        }

        fragmentTransaction.hide(fragment);
        fragmentTransaction.commit();
    }



    // LOADING

    /**
     * Shows a loading overlay in the screen.
     */
    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    dialog.setIndeterminate(true);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Hides the loading overlay of the screen.
     */
    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    dialog.cancel();
                }
            }
        });
    }


    // Loading progressive

    protected void showProgressiveLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setIndeterminate(false);
                dialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
                dialog.setProgress(0);
                dialog.show();
            }
        });
    }

    protected void setLoadingProgress(final float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setProgress((int) (progress * 100));
            }
        });
    }





    // ALERTS

    /**
     * Shows an alert to the user with title, message and an optional custom action.
     * @param title The alert's title.
     * @param message The alert's message.
     * @param positive The optional custom action.
     */
    @Override
    public void showAlert(final String title, final String message,
                          @Nullable final AlertAction positive) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                    builder.setTitle(title);
                    builder.setMessage(message);

                    // The alert is unable to cancel
                    builder.setCancelable(false);

                    // Sets the title and the implementation of the action button.
                    // When positive button is null, the default alert action, which
                    // is just a "Fechar" button without action, is set.
                    if (positive == null) {
                        builder.setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                    }
                    else {
                        builder.setPositiveButton(positive.getTitle(),
                                positive.getOnClickListener());
                    }

                    // Shows the alert
                    builder.create().show();
                }
            }
        });
    }

    /**
     * Shows an alert to the user with title, message and a negative and positive actions.
     * @param title The alert's title.
     * @param message The alert's message.
     * @param negativeAction The negative action.
     * @param positiveAction The positive action.
     */
    @Override
    public void showAlert(final String title, final String message,
                          @NonNull final AlertAction negativeAction,
                          @NonNull final AlertAction positiveAction) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {

                    // Sets the title and the full content of the alert.
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                    builder.setTitle(title);
                    builder.setMessage(message);

                    // The alert is unable to cancel
                    builder.setCancelable(false);

                    // Sets the title and the implementation of the buttons.
                    builder.setNegativeButton(negativeAction.getTitle(),
                                    negativeAction.getOnClickListener());
                    builder.setPositiveButton(positiveAction.getTitle(),
                                    positiveAction.getOnClickListener());

                    // Shows the alert.
                    builder.create().show();
                }
            }
        });
    }

    /**
     * Shows an alert with a single EditText to insert an email and a negative and positive action.
     * @param message The text used as the alert's title.
     * @param negativeAction The negative action.
     * @param positiveAction The positive action.
     */
    public void showAlert(final String message,
                          @NonNull final AlertAction negativeAction,
                          @NonNull final EmailAlertAction positiveAction) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // Sets the text input with email content
                    // and the same title as message
                    final EditText editTextEmail = new EditText(BaseActivity.this);
                    editTextEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    editTextEmail.setHint(R.string.e_mail);

                    // Sets the title and the full content of the alert.
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                    builder.setTitle(message);
                    builder.setView(editTextEmail);

                    // Sets the title and the implementation of the buttons.
                    // The positive action uses de listener to notify the email extraction.
                    builder.setNegativeButton(negativeAction.getTitle(),
                                                negativeAction.getOnClickListener());
                    builder.setPositiveButton(positiveAction.getTitle(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            EmailAlertActionListener listener = positiveAction.getListener();
                            listener.onClickEmailAlertAction(editTextEmail);
                        }
                    });

                    // Shows the alert.
                    builder.create().show();
                }
            }
        });
    }




    // VIEWS

    protected <T extends View>  T viewById(@IdRes int id) {
        View view = this.findViewById(id);
        return view == null ? null : (T) view;
    }

    protected <T extends View>  T viewById(ViewGroup parent, @IdRes int id) {
        View view = parent.findViewById(id);
        return view == null ? null : (T) view;
    }



    // FRAGMENTS

    protected <T extends Fragment>  T fragmentById(@IdRes int id) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        return (T) fragmentManager.findFragmentById(id);
    }
}
