/*
 * Cordova plugin that maps action names from JavaScript to native work: file downloads through the
 * system DownloadManager, toasts, Firebase event logging, and an in-memory ads preference. Several
 * action names only report success or do nothing. Two pieces of state link calls together.
 * pendingExports lets queueDownload arm a later downloadIfScheduled. pendingRequest and callback
 * keep one download waiting while the storage permission request is open, until
 * onRequestPermissionResult finishes it.
 */
package com.welvoro.plotaverse;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashSet;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Android extends CordovaPlugin {
    /**
     * The permission is requested with request code 0, the only code onRequestPermissionResult
     * acts on.
     */
    public static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Created on the first logEvent call and reused after that.
     */
    private FirebaseAnalytics analytics = null;
    @Nullable
    private CallbackContext loginContext = null;
    /**
     * Only one deferred download is held, so a second download while permission is still pending
     * replaces both the request and the callback.
     */
    @Nullable
    DownloadManager.Request pendingRequest = null;
    CallbackContext callback = null;

    /**
     * Lives only in memory, so it is null until selectPreference runs and again after the plugin
     * is recreated.
     */
    @Nullable
    String selectedAdsPreference = null;

    /**
     * A set, so queueing the same name twice still arms only one download.
     */
    private HashSet<String> pendingExports = new HashSet<>();

    @Override
    public boolean execute(final String action, final JSONArray arguments,
                           final CallbackContext callbackContext) throws JSONException {
        // Returning true marks the action as handled; the final return false tells Cordova the
        // action name is unknown.
        if (action.equals("download")) {
            // Arguments are URL, file name without extension, and extension, in that order.
            this.download(arguments.getString(0), arguments.getString(1), arguments.getString(2),
                    callbackContext);
            return true;
        } else if (action.equals("queueDownload")) {
            String csvName = arguments.getString(0);

            pendingExports.add(csvName);
            callbackContext.success();

            return true;
        } else if (action.equals("downloadIfScheduled")) {
            String csvName = arguments.getString(0);
            String url = arguments.getString(1);
            String fileName = arguments.getString(2);
            String fileType = arguments.getString(3);

            if (pendingExports.contains(csvName)) {
                // Removing the name first means each queued name triggers at most one download.
                pendingExports.remove(csvName);

                this.download(url, fileName, fileType, callbackContext);
            } else {
                // With no queued name, success is reported; a download answers for itself.
                callbackContext.success();
            }
            return true;
        } else if (action.equals("toast")) {
            this.showToast(arguments.getString(0), callbackContext);
            return true;
        } else if (action.equals("logEvent")) {
            if (analytics == null) {
                analytics = FirebaseAnalytics.getInstance(cordova.getContext());
            }

            String name = arguments.getString(0);
            String data = arguments.getString(1);
            Bundle bundle = new Bundle();
            // The second argument must be a JSON object string; each of its values is copied into
            // the bundle as a string.
            JSONObject obj = new JSONObject(data);

            Iterator<String> keys = obj.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                String value = obj.getString(key);

                bundle.putString(key, value);
            }

            // The AppsFlyer UID is set as a user property before every event, not only once.
            analytics.setUserProperty("af_uid", AppsFlyerLib.getInstance().getAppsFlyerUID(cordova.getContext()));
            analytics.logEvent(name, bundle);
            callbackContext.success();
            return true;
        } else if (action.equals("initializeAppodeal")) {
            // Ads are not initialized; the call only reports success.
            callbackContext.success();
            return true;
        } else if (action.equals("showAppodeal")) {
            // Ads are not shown and no callback is sent.
            return true;
        } else if (action.equals("selectPreference")) {
            selectedAdsPreference = arguments.getString(0);
            callbackContext.success();
            return true;
        } else if (action.equals("getSelectedPreference")) {
            // Sends null when no preference has been selected yet.
            callbackContext.success(selectedAdsPreference);
            return true;
        } else if (action.equals("facebookLogin")) {
            // Returns true but never answers the callback.
            return true;
        } else if (action.equals("onLogout")) {
            callbackContext.success();
            return true;
        }

        return false;
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it starts an asynchronous
     * request and returns false, and the outcome comes back in onRequestPermissionResult.
     */
    private boolean hasPermission() {
        if (cordova.hasPermission(WRITE)) {
            return true;
        } else {
            cordova.requestPermission(this, 0, WRITE);
            return false;
        }
    }

    private void enqueue(@NonNull DownloadManager.Request request) {
        Toast.makeText(cordova.getContext(), "Downloading...", Toast.LENGTH_LONG).show();
        DownloadManager manager = (DownloadManager) cordova.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    private void download(String urlString, String name, String type, final CallbackContext callbackContext) {
        // A null or empty URL gets an error callback and nothing is queued.
        if (urlString != null && urlString.length() > 0) {
            Uri url = Uri.parse(urlString);
            DownloadManager.Request request = new DownloadManager.Request(url);

            // set an explicit MIME type for the known video extensions
            String mimeType = null;

            // Only "mp4" and "mov" get an explicit MIME type, for example "mov" sets
            // "video/quicktime"; any other extension leaves it unset.
            switch (type) {
                case "mp4":
                    mimeType = "video/mp4";
                    break;
                case "mov":
                    mimeType = "video/quicktime";
                    break;
            }

            if (mimeType != null) {
                request.setMimeType(mimeType);
            }

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Saves to the public Downloads folder as name plus extension, for example "clip" and
            // "mp4" give clip.mp4.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name + "." + type);
            request.allowScanningByMediaScanner();

            // The request is fully built before the permission check so it can be stored and
            // enqueued later without change.
            if (hasPermission()) {
                enqueue(request);
                callbackContext.success();
            } else {
                pendingRequest = request;
                callback = callbackContext;
            }
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    private void showToast(String text, CallbackContext callbackContext) {
        Toast.makeText(cordova.getContext(), text, Toast.LENGTH_LONG).show();
        callbackContext.success();
    }

    @Override
    public void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) throws JSONException {
        // Any denied result fails the stored callback and drops the deferred download, returning
        // before anything is enqueued.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                callback.error("Permission denied.");
                pendingRequest = null;
                callback = null;
                return;
            }
        }

        // Only request code 0 with a stored request and callback resumes the download, which is
        // then enqueued and reported as a success.
        if (requestCode == 0 && pendingRequest != null && callback != null) {
            enqueue(pendingRequest);
            pendingRequest = null;
            callback.success();
            callback = null;
        }
    }
}
