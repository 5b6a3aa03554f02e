/*
 * Row view for one video download, with a title, a progress bar, an info text and a retry control.
 * Its child views exist only while it is attached, because they are bound on attach and released
 * on detach. Every update is therefore posted to the hosting Activity's UI thread, and when the
 * views are unbound the value is parked in a pending field. updateViews applies and clears those
 * pending values on the next attach. In list mode the detail and info texts are hidden and the
 * retry control follows the last failure flag, and taps on details or retry are forwarded to the
 * listener.
 */
package br.com.teldalin.oibazar.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.teldalin.oibazar.R;
import br.com.teldalin.oibazar.model.VideoDownloading;
import br.com.teldalin.oibazar.view.listeners.VideoDownloadViewListener;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

public class VideoDownloadView extends LinearLayout {
    @BindView(R.id.titleTextView) TextView titleTextView;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.progressInfoTextView) TextView progressInfoTextView;
    @BindView(R.id.showDetailTextView) TextView showDetailTextView;
    @BindView(R.id.retryLinearLayout) LinearLayout retryLinearLayout;
    private VideoDownloadViewListener listener;
    private Unbinder unbinder;
    /**
     * These hold pending values written while the views are unbound. Null means nothing is
     * pending, and updateViews consumes each value once.
     */
    private String titleString = null;
    private String infoString = null;
    private Integer progressInt = null;
    /**
     * This flag is set and never cleared, so a view that has entered list mode stays in it across
     * reattachments.
     */
    private boolean shouldPrepareForDownloadList = false;
    private boolean hasAlreadyDownloadFailed = false;

    public VideoDownloadView(Context context) {
        super(context);
    }

    public VideoDownloadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoDownloadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoDownloadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void prepareForDownloadList() {
        shouldPrepareForDownloadList = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A fresh binding is made on every attach, and the matching unbind in onDetachedFromWindow
        // sets the view fields back to null.
        unbinder = ButterKnife.bind(this);

        updateViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        unbinder.unbind();
    }

    /**
     * The view's context must be an Activity. Any other context makes this cast throw
     * ClassCastException as soon as an update is posted.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }

    private void updateViews() {
        if (titleString != null) {
            titleTextView.setText(titleString);
            titleString = null;
        }

        if (infoString != null) {
            progressInfoTextView.setText(infoString);
            infoString = null;
        }

        if (progressInt != null) {
            progressBar.setProgress(progressInt);
            progressInt = null;
        }

        // Outside list mode the retry control is always hidden and unclickable, whatever the
        // failure flag says.
        if (shouldPrepareForDownloadList) {
            showDetailTextView.setVisibility(GONE);
            progressInfoTextView.setVisibility(GONE);

            // The failure flag is the last one that updateFrom was given.
            if (hasAlreadyDownloadFailed) {
                retryLinearLayout.setVisibility(VISIBLE);
                retryLinearLayout.setClickable(true);
            } else {
                retryLinearLayout.setVisibility(INVISIBLE);
                retryLinearLayout.setClickable(false);
            }
        } else {
            retryLinearLayout.setVisibility(INVISIBLE);
            retryLinearLayout.setClickable(false);
        }
    }

    public void updateProgress(final int percent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runs on the UI thread, where attach and detach also run, so this null check
                // and the pending write cannot interleave with binding or unbinding.
                if (progressBar != null) {
                    progressBar.setProgress(percent);
                } else {
                    progressInt = percent;
                }
            }
        });
    }

    public void updateProgressInfoText(final String info) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressInfoTextView != null) {
                    progressInfoTextView.setText(info);
                } else {
                    infoString = info;
                }
            }
        });
    }

    public void updateFrom(final VideoDownloading videoDownloading) {
        // List mode is switched on before posting, so it is already set if the view attaches
        // before the runnable runs.
        prepareForDownloadList();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (titleTextView != null) {
                    titleTextView.setText(videoDownloading.getTitle());
                } else {
                    titleString = videoDownloading.getTitle();
                }

                // This posts a second runnable, so the progress is applied one queued task after
                // the title.
                updateProgress(videoDownloading.getDownloadProgress());

                // The failure flag is kept too. updateViews turns it into the retry state on
                // attach.
                hasAlreadyDownloadFailed = videoDownloading.isDownloadFailed();
                if (retryLinearLayout != null) {
                    if (videoDownloading.isDownloadFailed()) {
                        retryLinearLayout.setVisibility(VISIBLE);
                        retryLinearLayout.setClickable(true);
                    } else {
                        retryLinearLayout.setVisibility(INVISIBLE);
                        retryLinearLayout.setClickable(false);
                    }
                }
            }
        });
    }

    public void setListener(VideoDownloadViewListener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.showDetailTextView)
    public void onClickShowDetails(View sender) {
        if (listener != null) {
            listener.onClickToSeeMore();
        }
    }

    @OnClick(R.id.retryLinearLayout)
    public void onClickRetryDownload(View sender) {
        if (this.listener != null) {
            listener.onClickRetryDownload();
        }
        // The flag is cleared after the listener is notified, so a later reattach shows no retry
        // control until updateFrom reports another failure.
        hasAlreadyDownloadFailed = false;
        retryLinearLayout.setVisibility(INVISIBLE);
        retryLinearLayout.setClickable(false);
    }
}
