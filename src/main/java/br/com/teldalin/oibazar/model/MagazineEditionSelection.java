/*
 * Drives a three-step chain of web-service lookups, each sent with the session's uuid: editions
 * first, then zones for a chosen edition, then versions for a chosen zone. It is the listener of
 * all three request objects, caches each successful list and forwards it to one optional
 * MagazineEditionSelectionListener. A failure is reduced to one of the REQUEST_TYPE codes, and a
 * session-invalid callback is passed straight through. Callers pass an edition or zone taken from
 * an earlier result, and the list getters return null until the matching response arrives.
 */
package br.com.teldalin.oibazar.model;

import android.content.Context;

import br.com.teldalin.oibazar.model.listeners.MagazineEditionSelectionListener;
import br.com.teldalin.oibazar.model.session.Session;
import br.com.teldalin.oibazar.ws.listeners.EditionsRequestListener;
import br.com.teldalin.oibazar.ws.listeners.VersionsRequestListener;
import br.com.teldalin.oibazar.ws.listeners.ZonesRequestListener;
import br.com.teldalin.oibazar.ws.requests.EditionsRequest;
import br.com.teldalin.oibazar.ws.requests.VersionsRequest;
import br.com.teldalin.oibazar.ws.requests.ZonesRequest;

import java.util.List;

public class MagazineEditionSelection implements EditionsRequestListener, ZonesRequestListener, VersionsRequestListener {

    /**
     * Codes passed to magazineUpdateFailed to tell the listener which step failed.
     */
    public static final int REQUEST_TYPE_EDITION = 1;
    public static final int REQUEST_TYPE_ZONE = 2;
    public static final int REQUEST_TYPE_VERSION = 3;

    private Session session;
    private List<Edition> editionList;
    private List<Zone> zoneList;
    private List<Version> versionList;

    private EditionsRequest editionsRequest;
    private ZonesRequest zonesRequest;
    private VersionsRequest versionsRequest;

    private MagazineEditionSelectionListener listener;

    /**
     * Each request object is created once and reused for every later call, with this instance as
     * its listener.
     */
    public MagazineEditionSelection(Context context) {
        session = new Session(context);
        editionsRequest = new EditionsRequest();
        editionsRequest.setListener(this);
        zonesRequest = new ZonesRequest();
        zonesRequest.setListener(this);
        versionsRequest = new VersionsRequest();
        versionsRequest.setListener(this);
    }

    public void setListener(MagazineEditionSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Null before the first successful edition response, and replaced, not merged, by each new
     * one.
     */
    public List<Edition> getEditionList() {
        return editionList;
    }

    public List<Zone> getZoneList() {
        return zoneList;
    }

    public List<Version> getVersionList() {
        return versionList;
    }

    public void startEditionsRequest() {
        log("Requesting editions for uuid: " + session.getUuid());
        editionsRequest.startRequest(session.getUuid());
    }

    public void startZonesRequest(Edition edition) {
        log("Requesting zone list for uuid: " + session.getUuid() + ", edition: " + edition);
        zonesRequest.startRequest(session.getUuid(), edition);
    }

    /**
     * Only the zone is sent; the edition argument is not used by the request.
     */
    public void startVersionsRequest(Edition edition, Zone zone) {
        log("Requesting version list for uuid: " + session.getUuid() + ", zone: " + zone);
        versionsRequest.startRequest(session.getUuid(), zone);
    }

    @Override
    public void onEditionsRequestSuccess(List<Edition> editions) {
        log("Received edition list: " + editions.toString());
        this.editionList = editions;
        // The listener may be unset; the list is still cached for the getters.
        if (listener != null) {
            listener.updateEditions(editions);
        }
    }

    @Override
    public void onZonesRequestSuccess(List<Zone> zones) {
        log("Received zone list: " + zones.toString());
        this.zoneList = zones;
        if (listener != null) {
            listener.updateZones(zones);
        }
    }

    @Override
    public void onVersionsRequestSuccess(List<Version> versions) {
        log("Received version list: " + versions.toString());
        this.versionList = versions;
        if (listener != null) {
            listener.updateVersions(versions);
        }
    }

    @Override
    public void onEditionsRequestFailed(String error) {
        dispatchRequestFailed(REQUEST_TYPE_EDITION);
    }

    @Override
    public void onZonesRequestFailed(String error) {
        dispatchRequestFailed(REQUEST_TYPE_ZONE);
    }

    @Override
    public void onVersionsRequestFailed(String error) {
        dispatchRequestFailed(REQUEST_TYPE_VERSION);
    }

    @Override
    public void onSessionInvalid() {
        if (listener != null) {
            listener.onSessionInvalid();
        }
    }

    private void dispatchRequestFailed(int type) {
        if (listener != null) {
            listener.magazineUpdateFailed(type);
        }
    }

    /**
     * Writes to standard output, prefixed with the class name.
     */
    private void log(String content) {
        System.out.println(getClass().getName() + " - " + content);
    }
}
