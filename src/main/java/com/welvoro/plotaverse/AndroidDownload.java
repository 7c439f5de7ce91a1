/*
 * Cordova plugin that handles a "download" action by building an Android DownloadManager request
 * for a URL, saved to the public Downloads directory with a completion notification. If
 * write-storage permission is already held, the request is enqueued and the callback succeeds at
 * once. Otherwise the request and callback are parked in two fields, permission is requested with
 * code 0, and onRequestPermissionResult later enqueues or fails the parked request, clearing both
 * fields.
 */
package com.welvoro.plotaverse;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AndroidDownload extends CordovaPlugin {
    /**
     * Set only while a permission prompt is pending; a second download before the result arrives
     * overwrites both fields.
     */
    DownloadManager.Request pendingRequest = null;
    CallbackContext callback = null;

    public static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean handled = true;
        if (action.equals("download")) {
            String url = args.getString(0);
            download(url, callbackContext);

        } else {
            // Returning false tells Cordova the action is not recognized.
            handled = false;
        }

        return handled;
    }

    // Checks if app has permission. If not, request for it.
    private boolean hasPermission() {
        boolean hasPermission = false;

        if(cordova.hasPermission(WRITE)) {
            hasPermission = true;

        } else {
            // Returns false after asking; the answer arrives later through
            // onRequestPermissionResult with request code 0.
            cordova.requestPermission(this, 0, WRITE);
        }

        return hasPermission;
    }

    // Add the request to the download queue
    private void enqueue(DownloadManager.Request req) {
        DownloadManager manager = (DownloadManager) cordova.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(req);
    }

    // Does download/pendingRequest logic
    private void download(String url, CallbackContext callbackContext) {
        if (url == null || url.length() <= 0) {
            callbackContext.error("Expected one non-empty string argument.");

        } else {
            Uri uri = Uri.parse(url);
            DownloadManager.Request req = new DownloadManager.Request(uri);
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
            req.allowScanningByMediaScanner();

            if (hasPermission()) {
                enqueue(req);
                callbackContext.success();

            } else {
                this.pendingRequest = req;
                this.callback = callbackContext;
            }
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        for(int r:grantResults) {
            // A single denied entry fails the parked call, whatever the request code.
            if(r == PackageManager.PERMISSION_DENIED) {
                this.callback.error("Permission denied.");

                this.pendingRequest = null;
                this.callback = null;
                return;
            }
        }

        if(requestCode == 0 && this.pendingRequest != null && this.callback != null) {
            enqueue(this.pendingRequest);

            this.pendingRequest = null;
            this.callback.success();
            this.callback = null;
        }
    }
}
