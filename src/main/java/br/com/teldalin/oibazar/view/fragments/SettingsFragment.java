/*
 * Runs a three-step cascade of spinners (edition, then zone, then version) fed by the asynchronous
 * requests of MagazineEditionSelection. Alongside it, the fragment shows the progress of the video
 * downloads run by VideoCacher. Choosing a real entry in one spinner requests the next level's
 * list; results come back through updateEditions, updateZones and updateVersions, which enable and
 * fill that spinner, and failures come back through magazineUpdateFailed as cancel/retry alerts.
 * Seller sessions skip the cascade and only see the edition, zone and version stored in the
 * default SharedPreferences. The Load button hands the chosen triple to ZipDownloadActivity, and
 * the close button switches between the content panel and the per-video download list.
 */
package br.com.teldalin.oibazar.view.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import br.com.teldalin.oibazar.R;
import br.com.teldalin.oibazar.activity.LoginActivity;
import br.com.teldalin.oibazar.activity.ZipDownloadActivity;
import br.com.teldalin.oibazar.model.Edition;
import br.com.teldalin.oibazar.model.MagazineEditionSelection;
import br.com.teldalin.oibazar.model.Version;
import br.com.teldalin.oibazar.model.Video;
import br.com.teldalin.oibazar.model.VideoDownloading;
import br.com.teldalin.oibazar.model.Zone;
import br.com.teldalin.oibazar.model.listeners.MagazineEditionSelectionListener;
import br.com.teldalin.oibazar.model.session.Session;
import br.com.teldalin.oibazar.storage.VideoCacher;
import br.com.teldalin.oibazar.storage.listeners.VideoCacherListener;
import br.com.teldalin.oibazar.view.AlertAction;
import br.com.teldalin.oibazar.view.MagazineInfoTextView;
import br.com.teldalin.oibazar.view.VideoDownloadView;
import br.com.teldalin.oibazar.view.adapters.DownloadItemsRecyclerViewAdapter;
import br.com.teldalin.oibazar.view.adapters.SpinnerAdapter;
import br.com.teldalin.oibazar.view.fragments.listeners.SettingsFragmentListener;
import br.com.teldalin.oibazar.view.listeners.VideoDownloadViewListener;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The type argument sets the type of the inherited listener field, through which the fragment asks
 * its host to show or hide loading, show alerts, run code on the UI thread, finish and react to
 * the close button.
 */
public class SettingsFragment extends BaseFragment<SettingsFragmentListener> implements MagazineEditionSelectionListener, AdapterView.OnItemSelectedListener, VideoCacherListener, VideoDownloadViewListener {

    /**
     * These fields are set by SettingsFragment_ViewBinding and set back to null by its unbind,
     * which is why the download callbacks further down check videoDownloadView and recyclerView
     * for null before use.
     */
    @BindView(R.id.linearLayoutSelectEdition)
    LinearLayout linearLayoutSelectEdition;
    @BindView(R.id.spinnerSelectEdition)
    Spinner spinnerEditions;
    @BindView(R.id.spinnerSelectZone)
    Spinner spinnerZones;
    @BindView(R.id.spinnerSelectVersion)
    Spinner spinnerVersions;
    @BindView(R.id.buttonLoad)
    Button buttonLoad;
    @BindView(R.id.textViewMagazineInfo)
    MagazineInfoTextView textViewMagazineInfo;
    @BindView(R.id.buttonDisconnect)
    LinearLayout buttonDisconnect;
    @BindView(R.id.buttonClose)
    Button buttonClose;
    @BindView(R.id.videoDownloadView)
    VideoDownloadView videoDownloadView;
    @BindView(R.id.contentLinearLayout)
    LinearLayout contentLinearLayout;
    /**
     * Holds the per-video download list; the progress and failure callbacks cast its adapter back
     * to DownloadItemsRecyclerViewAdapter, so no other adapter type may be set on it.
     */
    @BindView(R.id.recyclerView)
    ListView recyclerView;

    /**
     * Owns the edition, zone and version lists; getCurrentSelected* index into these lists by
     * spinner position, so they must stay in the same order as the spinner entries.
     */
    private MagazineEditionSelection selection;

    /**
     * Each adapter starts with one prompt entry at position 0, so spinner position p maps to list
     * index p - 1.
     */
    private SpinnerAdapter editionsAdapter;
    private SpinnerAdapter zoneAdapter;
    private SpinnerAdapter versionAdapter;

    /**
     * Makes initialSetup run at most once per fragment instance, even if it is called again.
     */
    private boolean isInitialized = false;
    private VideoCacher videoCacher;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both are created once per instance with this fragment as listener, so request results
        // and download progress arrive through the callback methods below.
        selection = new MagazineEditionSelection(getContext());
        selection.setListener(this);

        videoCacher = new VideoCacher(getContext());
        videoCacher.setListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page that becomes visible while already resumed gets no new onResume, so it is called
        // here to refresh the download label; the isResumed check keeps this from running before
        // the fragment is resumed.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        updateStatusLabel();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Everything starts disabled: each spinner is enabled only when its list arrives, and Load
        // only when a real version is chosen.
        this.spinnerEditions.setEnabled(false);
        this.spinnerZones.setEnabled(false);
        this.spinnerVersions.setEnabled(false);
        this.buttonLoad.setEnabled(false);
        this.spinnerEditions.setOnItemSelectedListener(this);
        this.spinnerZones.setOnItemSelectedListener(this);
        this.spinnerVersions.setOnItemSelectedListener(this);
        this.buttonLoad.setEnabled(false);

        // Clears the progress text and bar before downloads begin, so no stale value shows until
        // the first callback.
        this.videoDownloadView.updateProgressInfoText("");
        this.videoDownloadView.updateProgress(0);
        this.videoDownloadView.setListener(this);

        // Needs the bound views, because it sets the status label and the list adapter; the
        // content panel is then made the starting panel.
        this.startVideoDownloads();
        this.switchToContentView();
    }

    /**
     * Must be called after the view exists: it fills textViewMagazineInfo and, for sellers,
     * changes the root view's background. Adapters are built with only their prompt entry; for
     * non-sellers the edition request then fills the first spinner.
     */
    public void initialSetup() {
        if (!isInitialized) {
            isInitialized = true;

            createAdapters();
            setAdapters();

            updateMagazineTextView();

            if (new Session(getContext()).isSellerType()) {
                setupFragmentForSeller();
            } else {
                startEditionsRequest();
            }
        }
    }

    public VideoCacher getVideoCacher() {
        return videoCacher;
    }

    private void setupFragmentForSeller() {
        // Precondition: the fragment's view must already exist, because getView() is dereferenced
        // on the next line.
        assert getView() != null;
        getView().setBackgroundResource(R.drawable.activity_load_current_background_gradient);

        linearLayoutSelectEdition.setVisibility(View.GONE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The stored info is shown only when an edition key exists; a missing zone or version
        // becomes an empty string.
        if (prefs.contains("edition")) {
            Edition currentEdition = new Edition(prefs.getString("edition", ""));
            Zone currentZone = new Zone(prefs.getString("zone", ""));
            Version currentVersion = new Version(prefs.getString("version", ""));

            textViewMagazineInfo.setText(currentEdition, currentZone, currentVersion);
        }
    }

    private void createAdapters() {
        this.createEditionsAdapter();
        this.createZonesAdapter();
        this.createVersionsAdapter();
    }

    private void createVersionsAdapter() {
        this.versionAdapter = new SpinnerAdapter(this.getContext());
        // Prompt entry at position 0; it keeps the p - 1 mapping used by getCurrentSelectedVersion
        // and onVersionSelected.
        this.versionAdapter.add("Escolha a versão");
    }

    private void createZonesAdapter() {
        this.zoneAdapter = new SpinnerAdapter(this.getContext());
        this.zoneAdapter.add("Selecione a região");
    }

    private void createEditionsAdapter() {
        this.editionsAdapter = new SpinnerAdapter(this.getContext());
        this.editionsAdapter.add("Selecione a edição");
    }

    private void setAdapters() {
        this.spinnerEditions.setAdapter(this.editionsAdapter);
        this.spinnerZones.setAdapter(this.zoneAdapter);
        this.spinnerVersions.setAdapter(this.versionAdapter);
    }

    /**
     * Posts the change through the host's runOnUiThread, so the enabled state is always set on the
     * UI thread whichever thread calls this; the change can therefore land after the caller
     * returns.
     */
    private void setViewEnabled(final View view, final boolean enabled) {
        //noinspection Convert2Lambda
        this.listener.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(enabled);
            }
        });

    }

    /**
     * Without editions nothing else can be chosen, so Cancel finishes the host, while retry runs
     * the request again with the loading indicator.
     */
    private void showEditionsRequestError() {
        AlertAction negative = new AlertAction();
        negative.setTitle("Cancelar");
        negative.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                listener.finish();
            }
        });

        AlertAction positive = new AlertAction();
        positive.setTitle("Tentar novamente");
        positive.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startEditionsRequest();
            }
        });

        this.listener.showAlert("Edições", "Não foi possível carregar a lista de edições no momento.\nTente novamente.", negative, positive);
    }

    private void showZonesRequestError() {
        AlertAction negative = new AlertAction();
        negative.setTitle("Cancelar");
        negative.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Going back to the prompt fires onItemSelected with position 0, so
                // onEditionSelected takes its reset branch and clears and disables the zone and
                // version spinners.
                spinnerEditions.setSelection(0);
            }
        });

        AlertAction positive = new AlertAction();
        positive.setTitle("Tentar novamente");
        positive.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Retries with whatever edition the spinner shows at the moment of the click.
                startZoneRequest(getCurrentSelectedEdition());
            }
        });

        this.listener.showAlert("Regiões", "Não foi possível carregar a lista de regiões para a edição selecionada no momento.\nTente novamente.", negative, positive);
    }

    private void showVersionsRequestError() {
        AlertAction negative = new AlertAction();
        negative.setTitle("Cancelar");
        negative.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Back to the zone prompt, which makes onZoneSelected clear and disable the
                // version spinner.
                spinnerZones.setSelection(0);
            }
        });

        AlertAction positive = new AlertAction();
        positive.setTitle("Tentar novamente");
        positive.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startVersionRequest(getCurrentSelectedEdition(), getCurrentSelectedZone());
            }
        });

        this.listener.showAlert("Versões", "Não foi possível carregar a lista de versões para a região selecionada no momento.\nTente novamente.", negative, positive);
    }

    private Edition getCurrentSelectedEdition() {
        // Position 0 (the prompt) gives null; position 3 gives getEditionList().get(2). The two
        // versions below follow the same rule.
        return this.spinnerEditions.getSelectedItemPosition() > 0 ? this.selection.getEditionList().get(this.spinnerEditions.getSelectedItemPosition() - 1) : null;
    }

    private Zone getCurrentSelectedZone() {
        return this.spinnerZones.getSelectedItemPosition() > 0 ? this.selection.getZoneList().get(this.spinnerZones.getSelectedItemPosition() - 1) : null;
    }

    private Version getCurrentSelectedVersion() {
        return this.spinnerVersions.getSelectedItemPosition() > 0 ? this.selection.getVersionList().get(this.spinnerVersions.getSelectedItemPosition() - 1) : null;
    }

    private void startEditionsRequest() {
        // Every request shows loading first; the matching update* callback or magazineUpdateFailed
        // hides it again.
        this.listener.showLoading();

        this.selection.startEditionsRequest();
    }

    private void startZoneRequest(Edition edition) {
        this.listener.showLoading();

        this.selection.startZonesRequest(edition);
    }

    private void startVersionRequest(Edition edition, Zone zone) {
        this.listener.showLoading();

        this.selection.startVersionsRequest(edition, zone);
    }

    /**
     * Unlike zones and versions, the editions adapter is not rebuilt, so entries are appended
     * after the prompt and any earlier entries; it is filled once, from initialSetup's request or
     * its retry. Each label is "name - status".
     */
    private void setupEditions(final List<Edition> editions) {
        for (Edition edition : editions) {
            this.editionsAdapter.add(edition.getName() + " - " + edition.getPresentableStatus());
        }
    }

    public void setupZones(final List<Zone> zones) {
        // A fresh adapter holding only the prompt drops the zones of an earlier edition, so the
        // spinner starts again at the prompt.
        this.createZonesAdapter();
        this.spinnerZones.setAdapter(this.zoneAdapter);

        for (Zone zone : zones) {
            this.zoneAdapter.add(zone.getName() + " - " + zone.getPresentableStatus());
        }
    }

    private void setupVersions(final List<Version> versions) {
        this.createVersionsAdapter();
        this.spinnerVersions.setAdapter(this.versionAdapter);

        for (Version version : versions) {
            // Labels read "Versão <n> - <status>", in the same order as the version list so the p
            // - 1 mapping holds.
            this.versionAdapter.add("Versão " + version.getVersion() + " - " + version.getPresentableStatus());
        }
    }

    @Override
    public void updateEditions(final List<Edition> editions) {
        // Enabling is posted to the UI thread, but the entries are added right away in this call.
        this.listener.hideLoading();
        this.setViewEnabled(this.spinnerEditions, true);
        this.setupEditions(editions);
    }

    @Override
    public void updateZones(List<Zone> zones) {
        this.listener.hideLoading();
        this.setViewEnabled(this.spinnerZones, true);
        this.setupZones(zones);
    }

    @Override
    public void updateVersions(final List<Version> versions) {
        this.listener.hideLoading();
        this.setViewEnabled(this.spinnerVersions, true);
        this.setupVersions(versions);
    }

    /**
     * A requestType other than the three request types only hides the loading indicator.
     */
    @Override
    public void magazineUpdateFailed(int requestType) {
        this.listener.hideLoading();

        // The alert matches the level whose request failed, so each Cancel resets only that level.
        switch (requestType) {
            case MagazineEditionSelection.REQUEST_TYPE_EDITION :
                this.showEditionsRequestError();
                break;
            case MagazineEditionSelection.REQUEST_TYPE_ZONE :
                this.showZonesRequestError();
                break;
            case MagazineEditionSelection.REQUEST_TYPE_VERSION :
                this.showVersionsRequestError();
                break;
        }
    }

    @Override
    public void onSessionInvalid() {
        // The only action logs out through onClickLogout; it passes null because that method does
        // not read its view.
        AlertAction positive = new AlertAction();
        positive.setTitle("Fazer Login");
        positive.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onClickLogout(null);
            }
        });

        this.listener.showAlert("Sessão Invalida", "Sua sessão não é mais válida, faça login novamente.", positive);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // The three spinners share this listener, so the source is told apart by identity; a
        // spinner also reports position 0 when its adapter is set, which lands in the reset
        // branches below.
        if (adapterView == this.spinnerEditions) {
            this.onEditionSelected(position);
        } else if (adapterView == this.spinnerZones) {
            this.onZoneSelected(position);
        } else if (adapterView == this.spinnerVersions) {
            this.onVersionSelected(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Shifts past the prompt entry. Position 0 gives -1, which takes the reset branch: both lower
     * spinners get fresh prompt-only adapters and are disabled, so no old zone or version can be
     * used.
     */
    private void onEditionSelected(int index) {
        index -= 1;

        List<Edition> editions = this.selection.getEditionList();
        // The upper bound also covers a position beyond the list, which gets the same reset.
        if (index >= 0 && index < editions.size()) {
            Edition edition = editions.get(index);
            this.startZoneRequest(edition);
        } else {
            this.createZonesAdapter();
            this.createVersionsAdapter();
            this.spinnerZones.setAdapter(this.zoneAdapter);
            this.spinnerVersions.setAdapter(this.versionAdapter);

            this.setViewEnabled(this.spinnerZones, false);
            this.setViewEnabled(this.spinnerVersions, false);
        }
    }

    private void onZoneSelected(int index) {
        index -= 1;

        List<Zone> zones = this.selection.getZoneList();
        if (index >= 0 && index < zones.size()) {
            Zone zone = zones.get(index);
            // Uses the edition still selected above, because zones belong to an edition.
            this.startVersionRequest(this.getCurrentSelectedEdition(), zone);
        } else {
            this.createVersionsAdapter();
            this.spinnerVersions.setAdapter(this.versionAdapter);

            this.setViewEnabled(this.spinnerVersions, false);
        }
    }

    private void onVersionSelected(int index) {
        index -= 1;

        List<Version> versions = this.selection.getVersionList();
        // A version choice starts no request; it only decides whether Load is enabled.
        if (index >= 0 && index < versions.size()) {
            this.setViewEnabled(this.buttonLoad, true);
        } else {
            this.setViewEnabled(this.buttonLoad, false);
        }
    }

    /**
     * Shows the stored edition, zone and version, with empty strings for any missing key; unlike
     * the seller path, it sets the text even when nothing is stored.
     */
    private void updateMagazineTextView() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        Edition currentEdition = new Edition(preferences.getString("edition", ""));
        Zone currentZone = new Zone(preferences.getString("zone", ""));
        Version currentVersion = new Version(preferences.getString("version", ""));

        this.textViewMagazineInfo.setText(currentEdition, currentZone, currentVersion);
    }

    @OnClick(R.id.buttonDisconnect)
    public void onClickLogout(View view) {
        // Ends the session, then opens the login screen from this fragment's activity.
        new Session(this.getContext()).logout();

        LoginActivity.start(getActivity());
    }

    @OnClick(R.id.buttonLoad)
    public void onClickLoadButton(View view) {
        // The triple comes from the current spinner positions; Load is enabled only after a real
        // version is chosen, and choosing a new edition or zone clears the lower levels.
        ZipDownloadActivity.start(this.getActivity(), this.getCurrentSelectedEdition(), this.getCurrentSelectedZone(), this.getCurrentSelectedVersion());
    }

    @OnClick(R.id.buttonClose)
    public void onClickCloseButton(View view) {
        // The visibility of the content panel tells which panel is showing: from the content
        // panel, close goes to the host; from the download list, it goes back to the content
        // panel.
        if (this.contentLinearLayout.getVisibility() == View.VISIBLE) {
            this.listener.onPressedButtonClose();
        } else {
            this.switchToContentView();
        }
    }

    private void startVideoDownloads() {
        // Downloads start before the list is built; the list then shows one row for each video
        // that getVideos returns at that moment.
        this.videoCacher.startDownloads(getContext());

        this.updateStatusLabel();
        this.createDownloadingItemsAdapter();
    }

    private void createDownloadingItemsAdapter() {
        List<VideoDownloading> list = new ArrayList<>();
        for (Video video : this.videoCacher.getVideos()) {
            // Each row is built from the video's JSON object, not from the Video itself.
            list.add(new VideoDownloading(video.getJsonObject()));
        }

        DownloadItemsRecyclerViewAdapter adapter = new DownloadItemsRecyclerViewAdapter(list);
        this.recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        this.recyclerView.invalidate();
    }

    private void updateStatusLabel() {
        // Traced: 2 downloaded with 3 in getVideos gives total 5 and the label "Baixando 3 de 5";
        // 4 downloaded with an empty list gives "Baixando 4 de 4"; with nothing at all it reads
        // "Baixando 0 de 0".
        int current = this.videoCacher.getDownloadedVideosCount();
        int total = this.videoCacher.getVideos().size() + current;
        // current moves to the one-based number of the next video, but never goes past total.
        if (current < total) {
            current++;
        }

        // The view field is null once unbind has run, so a callback that arrives after unbind does
        // nothing here.
        if (this.videoDownloadView != null) {
            this.videoDownloadView.updateProgressInfoText(String.format(Locale.getDefault(), "Baixando %d de %d", current, total));
        }
    }

    @Override
    public void onVideoDownloadProgressChanged(Video video, float progress) {
        // Skipped when unbind has cleared the list or no adapter is set yet.
        if (this.recyclerView != null && this.recyclerView.getAdapter() != null) {
            DownloadItemsRecyclerViewAdapter adapter = (DownloadItemsRecyclerViewAdapter) this.recyclerView.getAdapter();
            // Progress is treated as a fraction: 0.375 becomes 37, because the int cast truncates.
            adapter.updateVideoProgress(this.recyclerView, video, (int) (progress * 100));
        }
    }

    @Override
    public void onVideoDownloadOverallProgressChanged(float progress) {
        if (this.videoDownloadView != null) {
            // Same scaling as the per-item progress: 1.0 becomes 100.
            this.videoDownloadView.updateProgress((int) (progress * 100));
        }
    }

    @Override
    public void onVideoDownloadStepFinished(Video video) {
        // A finished step only refreshes the "n de m" label; rows are updated through the progress
        // and failure callbacks.
        this.updateStatusLabel();
    }

    @Override
    public void onVideoDownloadStepFailed(Video video) {
        if (this.recyclerView != null && this.recyclerView.getAdapter() != null) {
            DownloadItemsRecyclerViewAdapter adapter = (DownloadItemsRecyclerViewAdapter) this.recyclerView.getAdapter();
            adapter.updateVideoDownloadFailed(this.recyclerView, video);
        }
    }

    @Override
    public void onNoVideosToDownload() {
        if (this.videoDownloadView != null) {
            // With nothing to download, the whole download summary view is hidden.
            this.videoDownloadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickToSeeMore() {
        this.switchToDownloadList();
    }

    @Override
    public void onClickRetryDownload() {
        // Restarts the cacher only; the list adapter is not rebuilt, so the list keeps the rows it
        // already has.
        this.videoCacher.startDownloads(getContext());
    }

    // switchers

    private void switchToContentView() {
        // The two panels are shown one at a time, and onClickCloseButton relies on
        // contentLinearLayout's visibility to tell which one is showing.
        this.recyclerView.setVisibility(View.INVISIBLE);
        this.recyclerView.setEnabled(false);
        this.contentLinearLayout.setVisibility(View.VISIBLE);
        this.contentLinearLayout.setEnabled(true);

        this.contentLinearLayout.invalidate();
    }

    private void switchToDownloadList() {
        // Opposite of switchToContentView; it is reached only through onClickToSeeMore.
        this.contentLinearLayout.setVisibility(View.INVISIBLE);
        this.contentLinearLayout.setEnabled(false);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.recyclerView.setEnabled(true);

        this.recyclerView.invalidate();
    }
}
