/*
 * Lets the user pick an edition, then a zone, then a version from three chained spinners, and then
 * opens the download screen for that choice. Each spinner keeps a prompt at position 0, so a list
 * index is always the spinner position minus one. Picking an item asks the shared
 * MagazineEditionSelection model for the next list. The model answers through updateEditions,
 * updateZones, updateVersions or magazineUpdateFailed, and these callbacks fill and enable the
 * next spinner. Moving a spinner back to its prompt resets and disables every spinner below it,
 * and the load button is enabled only while a real version is picked.
 */
package br.com.teldalin.oibazar.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import br.com.teldalin.oibazar.R;
import br.com.teldalin.oibazar.model.Edition;
import br.com.teldalin.oibazar.model.MagazineEditionSelection;
import br.com.teldalin.oibazar.model.Version;
import br.com.teldalin.oibazar.model.Zone;
import br.com.teldalin.oibazar.model.listeners.MagazineEditionSelectionListener;
import br.com.teldalin.oibazar.model.session.Session;
import br.com.teldalin.oibazar.view.AlertAction;
import br.com.teldalin.oibazar.view.adapters.SpinnerAdapter;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.List;

public class SelectionActivity
    extends BaseActivity
    implements AdapterView.OnItemSelectedListener, MagazineEditionSelectionListener
{
    /**
     * Filled in by SelectionActivity_ViewBinding, so they are null until binding has run and again
     * after unbind.
     */
    @BindView(R.id.spinnerSelectEdition)    Spinner spinnerEditions;
    @BindView(R.id.spinnerSelectZone)       Spinner spinnerZones;
    @BindView(R.id.spinnerSelectVersion)    Spinner spinnerVersions;
    @BindView(R.id.buttonLoad)              Button buttonLoad;
    @BindView(R.id.buttonDisconnect)        LinearLayout buttonDisconnect;

    /**
     * Replaced with a fresh adapter whenever a list is reset, so each new instance must be set on
     * its spinner again or the spinner keeps showing the old one.
     */
    private SpinnerAdapter editionsAdapter;
    private SpinnerAdapter zoneAdapter;
    private SpinnerAdapter versionAdapter;

    /**
     * Owns the fetched edition, zone and version lists and runs the requests; its getters are read
     * back by spinner position minus one.
     */
    private MagazineEditionSelection selection;

    /**
     * Clearing the task makes this screen the only activity in it, so Back from here does not
     * return to the caller.
     */
    public static void start(Activity activity)
    {
        Intent intent = new Intent(activity, SelectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The spinners must already be bound when createAdapters and setAdapters run below.
        super.onCreate(savedInstanceState, R.layout.activity_selection);

        // The listener is set before any request starts, so the first answer already reaches this
        // activity.
        this.selection = new MagazineEditionSelection(this);
        this.selection.setListener(this);

        this.createAdapters();
        this.setAdapters();

        // The edition list is fetched at once; the loading indicator stays up until updateEditions
        // or magazineUpdateFailed hides it.
        this.startEditionsRequest();
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        // Each spinner stays disabled until its list arrives; the matching update callback enables
        // it.
        this.spinnerEditions.setEnabled(false);
        this.spinnerZones.setEnabled(false);
        this.spinnerVersions.setEnabled(false);
        this.buttonLoad.setEnabled(false);

        // A single listener serves all three spinners; onItemSelected tells them apart by
        // identity.
        this.spinnerEditions.setOnItemSelectedListener(this);
        this.spinnerZones.setOnItemSelectedListener(this);
        this.spinnerVersions.setOnItemSelectedListener(this);

        this.buttonLoad.setEnabled(false);
    }

    private void createAdapters()
    {
        this.createEditionsAdapter();
        this.createZonesAdapter();
        this.createVersionsAdapter();
    }

    private void createVersionsAdapter()
    {
        // The prompt takes position 0, which is why every selection handler and getter subtracts
        // 1.
        this.versionAdapter = new SpinnerAdapter(this);
        this.versionAdapter.add("Escolha a versão");
    }

    private void createZonesAdapter()
    {
        this.zoneAdapter = new SpinnerAdapter(this);
        this.zoneAdapter.add("Selecione a região");
    }

    private void createEditionsAdapter()
    {
        this.editionsAdapter = new SpinnerAdapter(this);
        this.editionsAdapter.add("Selecione a edição");
    }

    private void setAdapters()
    {
        this.spinnerEditions.setAdapter(this.editionsAdapter);
        this.spinnerZones.setAdapter(this.zoneAdapter);
        this.spinnerVersions.setAdapter(this.versionAdapter);
    }

    /**
     * Posts the change to the UI thread, so the model callbacks can call it whatever thread they
     * run on.
     */
    private void setViewEnabled(final View view, final boolean enabled)
    {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                view.setEnabled(enabled);
            }
        });
    }

    /**
     * Without editions nothing below can be chosen, so Cancel closes the screen and only a retry
     * keeps it useful.
     */
    private void showEditionsRequestError()
    {
        AlertAction cancelAction = new AlertAction();
        cancelAction.setTitle("Cancelar");
        cancelAction.setOnClickListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                SelectionActivity.this.finish();
            }
        });

        AlertAction tryAgainAction = new AlertAction();
        tryAgainAction.setTitle("Tentar novamente");
        tryAgainAction.setOnClickListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                SelectionActivity.this.startEditionsRequest();
            }
        });

        this.showAlert(
                "Edições",
                "Não foi possível carregar a lista de edições no momento.\nTente novamente.",
                cancelAction, tryAgainAction
        );
    }

    private void showZonesRequestError()
    {
        AlertAction cancelAction = new AlertAction();
        cancelAction.setTitle("Cancelar");
        cancelAction.setOnClickListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Moving the edition spinner back to its prompt triggers onEditionSelected(0),
                // which resets and disables the zone and version spinners.
                SelectionActivity.this.spinnerEditions.setSelection(0);
            }
        });

        AlertAction tryAgainAction = new AlertAction();
        tryAgainAction.setTitle("Tentar novamente");
        tryAgainAction.setOnClickListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // The retry reads the edition from the spinner as it is now, not the one held when
                // the request failed.
                SelectionActivity.this.startZoneRequest(
                        SelectionActivity.this.getCurrentSelectedEdition()
                );
            }
        });

        this.showAlert(
                "Regiões",
                "Não foi possível carregar a lista de regiões para a edição selecionada no momento.\nTente novamente.",
                cancelAction, tryAgainAction
        );
    }

    private void showVersionsRequestError()
    {
        AlertAction cancelAction = new AlertAction();
        cancelAction.setTitle("Cancelar");
        cancelAction.setOnClickListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Resetting the zone spinner to its prompt clears and disables the version spinner
                // through onZoneSelected(0).
                SelectionActivity.this.spinnerZones.setSelection(0);
            }
        });

        AlertAction tryAgainAction = new AlertAction();
        tryAgainAction.setTitle("Tentar novamente");
        tryAgainAction.setOnClickListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                SelectionActivity.this.startVersionRequest(
                        SelectionActivity.this.getCurrentSelectedEdition(),
                        SelectionActivity.this.getCurrentSelectedZone()
                );
            }
        });

        this.showAlert(
                "Versões",
                "Não foi possível carregar a lista de versões para a região selecionada no momento.\nTente novamente.",
                cancelAction, tryAgainAction
        );
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        // If edition list is selected
        if (adapterView == this.spinnerEditions)
            this.onEditionSelected(i);

        // If zone list is selected
        else if (adapterView == this.spinnerZones)
            this.onZoneSelected(i);

        // If version list is selected
        else if (adapterView == this.spinnerVersions)
            this.onVersionSelected(i);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) { }

    /**
     * Example: position 3 picks edition index 2. Position 0, or a position past the end of the
     * model's list, takes the reset branch instead of starting a request.
     */
    private void onEditionSelected(int i)
    {
        int position = i - 1;
        List<Edition> editions = this.selection.getEditionList();

        if (i > 0 && position < editions.size())
        {
            Edition selection = editions.get(position);
            this.startZoneRequest(selection);
        }
        else
        {
            // New adapters hold only their prompt, so this drops any zones and versions loaded for
            // an earlier edition.
            this.createZonesAdapter();
            this.createVersionsAdapter();

            this.spinnerZones.setAdapter(this.zoneAdapter);
            this.spinnerVersions.setAdapter(this.versionAdapter);

            this.setViewEnabled(this.spinnerZones, false);
            this.setViewEnabled(this.spinnerVersions, false);
        }
    }

    /**
     * The zone request also sends the edition currently picked in the edition spinner.
     */
    private void onZoneSelected(int i)
    {
        int position = i - 1;
        List<Zone> zones = this.selection.getZoneList();

        if (i > 0 && position < zones.size())
        {
            Zone selection = zones.get(position);
            this.startVersionRequest(this.getCurrentSelectedEdition(), selection);
        }
        else
        {
            this.createVersionsAdapter();
            this.spinnerVersions.setAdapter(this.versionAdapter);
            this.setViewEnabled(this.spinnerVersions, false);
        }
    }

    /**
     * No request follows a version pick; it only decides whether the load button may be used.
     */
    private void onVersionSelected(int i)
    {
        int position = i - 1;
        List<Version> versions = this.selection.getVersionList();

        if (i > 0 && position < versions.size())
            this.setViewEnabled(this.buttonLoad, true);
        else
            this.setViewEnabled(this.buttonLoad, false);
    }

    /**
     * Each start method shows loading, and the matching update or failure callback hides it again.
     */
    private void startEditionsRequest()
    {
        this.showLoading();
        this.selection.startEditionsRequest();
    }

    private void startZoneRequest(Edition selection)
    {
        this.showLoading();
        this.selection.startZonesRequest(selection);
    }

    private void startVersionRequest(Edition selectedEdition, Zone selectedZone)
    {
        this.showLoading();
        this.selection.startVersionsRequest(selectedEdition, selectedZone);
    }

    @Override
    public void updateEditions(List<Edition> list)
    {
        // Edition entries are added to the adapter made in onCreate, after its prompt.
        this.hideLoading();
        this.setViewEnabled(this.spinnerEditions, true);
        this.setupEditions(list);
    }

    @Override
    public void updateZones(List<Zone> list)
    {
        this.hideLoading();
        this.setViewEnabled(this.spinnerZones, true);
        this.setupZones(list);
    }

    @Override
    public void updateVersions(List<Version> list)
    {
        this.hideLoading();
        this.setViewEnabled(this.spinnerVersions, true);
        this.setupVersions(list);
    }

    @Override
    public void magazineUpdateFailed(int type)
    {
        // A type code other than the three request types only hides the loading indicator.
        this.hideLoading();

        // Each failure type shows its own alert, whose Cancel undoes only the level that failed.
        switch (type)
        {
            case MagazineEditionSelection.REQUEST_TYPE_EDITION:
                this.showEditionsRequestError();
                break;

            case MagazineEditionSelection.REQUEST_TYPE_ZONE:
                this.showZonesRequestError();
                break;

            case MagazineEditionSelection.REQUEST_TYPE_VERSION:
                this.showVersionsRequestError();
                break;

            default:

        }
    }

    /**
     * Each entry reads "name - status"; for a name N and status S the spinner shows "N - S" at
     * position index + 1.
     */
    private void setupEditions(List<Edition> editions)
    {
        for (Edition item : editions)
        {
            String displayName = item.getName();
            String status = item.getPresentableStatus();
            displayName += " - " + status;

            this.editionsAdapter.add(displayName);
        }
    }

    /**
     * The zone adapter is rebuilt first, so zones from an earlier edition are dropped before the
     * new ones are added.
     */
    public void setupZones(List<Zone> zones)
    {
        this.createZonesAdapter();
        this.spinnerZones.setAdapter(this.zoneAdapter);

        for (Zone zone : zones)
        {
            String name = zone.getName();
            String status = zone.getPresentableStatus();
            String displayName = name + " - " + status;

            this.zoneAdapter.add(displayName);
        }
    }

    /**
     * Example: version 2 with status S is shown as "Versão 2 - S"; the adapter is rebuilt first,
     * as for zones.
     */
    private void setupVersions(List<Version> versions)
    {
        this.createVersionsAdapter();
        this.spinnerVersions.setAdapter(this.versionAdapter);

        for (Version version : versions)
        {
            String displayName = "Versão " + version.getVersion();
            displayName += " - " + version.getPresentableStatus();

            this.versionAdapter.add(displayName);
        }
    }

    /**
     * Returns null while the prompt is picked; otherwise position p maps to list index p - 1,
     * which holds only while the model's list matches the spinner entries.
     */
    private Edition getCurrentSelectedEdition()
    {
        if (this.spinnerEditions.getSelectedItemPosition() <= 0)
            return null;

        List<Edition> list = this.selection.getEditionList();

        return list.get(this.spinnerEditions.getSelectedItemPosition() - 1);
    }

    private Zone getCurrentSelectedZone()
    {
        if (this.spinnerZones.getSelectedItemPosition() <= 0)
            return null;

        List<Zone> list = this.selection.getZoneList();

        return list.get(this.spinnerZones.getSelectedItemPosition() - 1);
    }

    private Version getCurrentSelectedVersion()
    {
        if (this.spinnerVersions.getSelectedItemPosition() <= 0)
            return null;

        List<Version> list = this.selection.getVersionList();

        return list.get(this.spinnerVersions.getSelectedItemPosition() - 1);
    }

    /**
     * The only action is to log in again, which reuses the logout path to clear the session and
     * open the login screen.
     */
    @Override
    public void onSessionInvalid()
    {
        AlertAction confirmAction = new AlertAction();
        confirmAction.setTitle("Fazer Login");
        confirmAction.setOnClickListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                SelectionActivity.this.onClickLogout(null);
            }
        });

        this.showAlert(
                "Sessão Invalida",
                "Sua sessão não é mais válida, faça login novamente.",
                confirmAction
        );
    }

    /**
     * view may be null, because onSessionInvalid also calls this; the session is logged out before
     * the login screen starts.
     */
    @OnClick(R.id.buttonDisconnect)
    public void onClickLogout(View view)
    {
        (new Session(this)).logout();
        LoginActivity.start(this);
    }

    /**
     * The button is enabled only while a real version is picked, and the three getters pass the
     * spinners' current choices.
     */
    @OnClick(R.id.buttonLoad)
    public void onClickLoadButton(View view)
    {
        ZipDownloadActivity.start(
            this,
            this.getCurrentSelectedEdition(),
            this.getCurrentSelectedZone(),
            this.getCurrentSelectedVersion()
        );
    }
}
