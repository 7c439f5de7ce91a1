/*
 * Exercises the AndroidDownload plugin's download action, which takes a single URL argument. With
 * storage already granted, the download is enqueued at once. Otherwise the call waits without a
 * result until the permission answer arrives: a grant enqueues the download, and a denial replies
 * with an error.
 */
package com.welvoro.plotaverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import com.dalvitix.mobile.AppTest;

import org.junit.Test;

public class AndroidDownloadTest extends AppTest {
    @Test
    public void downloadIsSavedUnderTheLastPathSegment() throws Exception {
        grantStorage();
        assertTrue(exec("AndroidDownload", "download", "https://example.com/media/b.jpg").ok());
        // The file name comes from the URL's last segment, so .../media/b.jpg lands as
        // Download/b.jpg.
        assertTrue(lastDownload().getDestination().getPath().endsWith("/Download/b.jpg"));
    }

    @Test
    public void heldDownloadIsEnqueuedOnGrant() throws Exception {
        Reply reply = exec("AndroidDownload", "download", "https://example.com/media/b.jpg");
        // The call is held with no result while permission is asked.
        assertNull(reply.result);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertTrue(reply.ok());
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void heldDownloadIsDroppedOnDenial() throws Exception {
        Reply reply = exec("AndroidDownload", "download", "https://example.com/media/b.jpg");
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals("Permission denied.", reply.message());
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void downloadWithEmptyUrlIsRejected() throws Exception {
        // An empty string counts as a missing argument and gets this error message.
        assertEquals("Expected one non-empty string argument.", exec("AndroidDownload", "download", "").message());
    }
}
