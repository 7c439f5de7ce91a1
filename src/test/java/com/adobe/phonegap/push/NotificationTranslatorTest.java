/*
 * Checks how NotificationTranslator picks text under Robolectric. It loads translations from the
 * app's assets, then asks for keys while the default locale is English and then German.
 */
package com.adobe.phonegap.push;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTranslatorTest {
    @Test
    public void translatesForTheDeviceLanguageElseEnglishElseKeyAndFilter() throws Exception {
        // Each assertion below depends on what the test application's assets hold.
        NotificationTranslator.setTranslations(RuntimeEnvironment.getApplication().getAssets());
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("liked your video", NotificationTranslator.translate("like", "user"));
        Locale.setDefault(Locale.GERMAN);
        // With German as the default locale, the English text is still expected.
        assertEquals("liked your video", NotificationTranslator.translate("like", "user"));
        // A key with no text falls back to the key and the second argument joined by a space.
        assertEquals("nothing here", NotificationTranslator.translate("nothing", "here"));
    }
}
