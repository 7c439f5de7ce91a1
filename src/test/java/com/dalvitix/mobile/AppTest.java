/*
 * Base for tests that build MainActivity through Robolectric before each test and reach its
 * Cordova plugins through the web view's plugin manager. exec packs its arguments into a JSONArray
 * and sends an action to the named plugin. A Reply records whether the plugin handled that action
 * and the last result it sent. Other helpers answer the last permission request, grant storage up
 * front, and read the shadowed DownloadManager queue.
 */
package com.dalvitix.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import com.welvoro.plotaverse.Android;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

/** Starts MainActivity and calls its plugins as Cordova made them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity activity;

    @Before
    public void start() {
        // setup drives the activity through create, start and resume, so onCreate has loaded the
        // launch URL before the test body runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected CordovaPlugin plugin(String service) {
        // The plugin manager is reached through the SystemWebView found by view id.
        return ((SystemWebView) activity.findViewById(100)).getCordovaWebView().getPluginManager().getPlugin(service);
    }

    protected Reply exec(String service, String action, Object... args) throws JSONException {
        Reply reply = new Reply();
        // Varargs become the JSON arguments in order, so exec("Android", "toast", "Hello") passes
        // ["Hello"]. result stays null until the plugin replies, which may happen later, for
        // example after a permission answer.
        reply.handled = plugin(service).execute(action, new JSONArray(args), reply);
        return reply;
    }

    /** Answers the activity's last permission request as the user would. */
    protected void answerPermission(int grantResult) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Hands the request's own code and permissions back to the activity with a results array
        // of one entry.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grantResult});
    }

    protected void grantStorage() {
        // Grants Android.WRITE to the application before any call, so calls that check it proceed
        // without asking.
        shadowOf(activity.getApplication()).grantPermissions(Android.WRITE);
    }

    protected ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The last download enqueued. */
    protected ShadowDownloadManager.ShadowRequest lastDownload() {
        // Indexes by the request count, so with three requests enqueued it reads index 2. With
        // none, the index is -1.
        return shadowOf(downloads().getRequest(downloads().getRequestCount() - 1));
    }

    protected static class Reply extends CallbackContext {
        public boolean handled;
        public PluginResult result;

        Reply() {
            // The callback id is fixed and no web view is given, since sendPluginResult is
            // overridden and nothing is passed on.
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            // Keeps only the latest result; an earlier one is overwritten.
            result = pluginResult;
        }

        public boolean ok() {
            // False while no result has arrived. getStatus returns an int, so it is compared
            // against OK's ordinal.
            return result != null && result.getStatus() == PluginResult.Status.OK.ordinal();
        }

        public String message() {
            // Throws NullPointerException if no result has arrived yet.
            return result.getStrMessage();
        }
    }
}
