/*
 * Exercises the Android plugin's actions through exec. These cover downloads by URL, name and
 * extension, and downloads held for permission. They also cover name-gated scheduled downloads,
 * long toasts, analytics events, ad and preference calls, and login and logout. Download checks
 * read the shadowed DownloadManager queue. Analytics checks read the lines FirebaseAnalytics
 * writes to the log under its own tag.
 */
package com.welvoro.plotaverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.widget.Toast;

import com.dalvitix.mobile.AppTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AndroidTest extends AppTest {
    @Test
    public void downloadIsEnqueuedIntoPublicDownloadsWithVideoMimeTypes() throws Exception {
        grantStorage();
        // Arguments are the URL, the base name and the extension, and the destination is
        // name.extension, so clip and mp4 give Download/clip.mp4.
        Reply reply = exec("Android", "download", "https://example.com/v/1", "clip", "mp4");
        assertTrue(reply.ok());
        assertTrue(lastDownload().getDestination().getPath().endsWith("/Download/clip.mp4"));
        assertEquals("video/mp4", lastDownload().getMimeType());
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());

        exec("Android", "download", "https://example.com/v/2", "clip", "mov");
        // mov is sent as video/quicktime, while gif leaves the MIME type unset.
        assertEquals("video/quicktime", lastDownload().getMimeType());
        exec("Android", "download", "https://example.com/v/3", "clip", "gif");
        assertNull(lastDownload().getMimeType());
        // All three calls reach the queue, including the one with no MIME type.
        assertEquals(3, downloads().getRequestCount());
    }

    @Test
    public void heldDownloadIsEnqueuedOnGrant() throws Exception {
        Reply reply = exec("Android", "download", "https://example.com/v/1", "clip", "mp4");
        assertNull(reply.result);
        // Nothing is queued until the permission answer arrives.
        assertEquals(0, downloads().getRequestCount());
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertTrue(reply.ok());
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void heldDownloadIsDroppedOnDenial() throws Exception {
        Reply reply = exec("Android", "download", "https://example.com/v/1", "clip", "mp4");
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals("Permission denied.", reply.message());
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void downloadWithEmptyUrlIsRejected() throws Exception {
        Reply reply = exec("Android", "download", "", "clip", "mp4");
        assertEquals("Expected one non-empty string argument.", reply.message());
    }

    @Test
    public void queuedNameDownloadsOnce() throws Exception {
        grantStorage();
        assertTrue(exec("Android", "queueDownload", "export").ok());
        // A name passed to queueDownload lets the first downloadIfScheduled call with that name
        // enqueue.
        assertTrue(exec("Android", "downloadIfScheduled", "export", "https://example.com/e", "export", "csv").ok());
        assertEquals(1, downloads().getRequestCount());
        // Repeating the same name still replies OK but enqueues nothing. A name never queued, as
        // on the next line, also replies OK without enqueueing, so the count stays 1.
        assertTrue(exec("Android", "downloadIfScheduled", "export", "https://example.com/e", "export", "csv").ok());
        assertTrue(exec("Android", "downloadIfScheduled", "other", "https://example.com/o", "other", "csv").ok());
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void toastIsLong() throws Exception {
        assertTrue(exec("Android", "toast", "Hello").ok());
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void logEventSendsStringParametersAfterUid() throws Exception {
        // The second argument is a JSON object string, and each of its keys becomes an entry in
        // the event Bundle.
        Reply reply = exec("Android", "logEvent", "share", "{\"count\":3,\"to\":\"mail\"}");
        assertTrue(reply.handled);
        assertTrue(reply.ok());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // The first log line sets the af_uid user property to a 36-character id. AppsFlyerLib
        // makes that id once with UUID.randomUUID and keeps it in the appsflyer preferences.
        assertTrue(logs.get(0).msg.matches("user property af_uid=[0-9a-f-]{36}"));
        assertTrue(logs.get(1).msg.startsWith("event share Bundle["));
        // The Bundle's text form lists its entries, so both count=3 and to=mail appear in the
        // event line.
        assertTrue(logs.get(1).msg.contains("count=3"));
        assertTrue(logs.get(1).msg.contains("to=mail"));
    }

    @Test
    public void adsAndPreference() throws Exception {
        assertTrue(exec("Android", "initializeAppodeal").ok());
        Reply show = exec("Android", "showAppodeal");
        assertTrue(show.handled);
        // showAppodeal is handled but sends no result during the test.
        assertNull(show.result);
        assertTrue(exec("Android", "selectPreference", "personalized").ok());
        // The chosen preference is read back as the reply's string message.
        assertEquals("personalized", exec("Android", "getSelectedPreference").message());
    }

    @Test
    public void loginIsHandledWithoutReplyAndLogoutSucceeds() throws Exception {
        Reply login = exec("Android", "facebookLogin");
        assertTrue(login.handled);
        // facebookLogin is accepted but sends no result here.
        assertNull(login.result);
        assertTrue(exec("Android", "onLogout").ok());
    }

    @Test
    public void unknownActionIsNotHandled() throws Exception {
        // An unknown action makes execute return false.
        assertFalse(exec("Android", "nothing").handled);
    }
}
