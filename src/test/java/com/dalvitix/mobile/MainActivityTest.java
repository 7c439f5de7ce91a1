/*
 * Checks that the started activity resolves the service names Android and AndroidDownload to
 * plugins of the matching classes. It also checks that the package both declares and requests the
 * C2D message permission.
 */
package com.dalvitix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welvoro.plotaverse.Android;
import com.welvoro.plotaverse.AndroidDownload;

import java.util.Arrays;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    @Test
    public void startsWithBothPlugins() {
        assertTrue(plugin("Android") instanceof Android);
        assertTrue(plugin("AndroidDownload") instanceof AndroidDownload);
    }

    @Test
    public void declaresAndUsesC2dMessagePermission() throws Exception {
        PackageInfo info = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Expects that permission first among the package's declared permissions.
        assertEquals(Manifest.permission.C2D_MESSAGE, info.permissions[0].name);
        assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.C2D_MESSAGE));
    }
}
