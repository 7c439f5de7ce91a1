/*
 * Loads per-locale notification translations from JSON asset files into one shared static object,
 * then resolves translation keys against it. setTranslations must run before translate can find
 * anything; until it does, translate falls back to the raw key and filter. Loading happens only
 * while the shared object is empty, so one successful load (even a partial one cut short by an
 * error) stops later calls from reading the assets again.
 */
package com.adobe.phonegap.push;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationTranslator {
    private static final String TRANSLATIONS_PATH = "push-notifications-translations";
    private static final String DEFAULT_LOCALE = "en";
    /**
     * Maps a locale string, taken from an asset file name, to that file's parsed JSON; it stays
     * empty until setTranslations reads at least one file.
     */
    private static JSONObject translations = new JSONObject();
    private static final String TRANSLATION_PREFIX = "shared.messaging";

    public static void setTranslations(AssetManager manager) {
        // method to add all translations from json files
        // to the translations JSONObject
        try {
            // Every file under the assets folder is read only on this first pass; if the folder
            // lists no files, the object stays empty and the next call lists it again.
            if (translations.length() == 0) {
                String [] files = manager.list(TRANSLATIONS_PATH);
                for (String path : files) {
                    // the locale sits between the 7-character file name prefix and ".json"
                    String localeString = path.substring(7, path.indexOf(".json"));

                    // Read from JSON
                    StringBuilder builder = new StringBuilder();
                    try (BufferedReader fileReader =
                            new BufferedReader(new InputStreamReader(manager.open(TRANSLATIONS_PATH + "/" + path), "UTF-8"))) {
                        // Lines are joined with no separators, which is harmless for JSON because
                        // line breaks there are only whitespace.
                        for (String line; (line = fileReader.readLine()) != null; ) {
                            builder.append(line);
                        }
                    }

                    // A read or parse error ends the whole loop in the catch blocks below, so
                    // locales already put stay loaded and the rest are skipped.
                    translations.put(localeString, new JSONObject(builder.toString()));
                }

            }
        } catch (java.io.IOException e) {
            System.out.println("Can Not Read Translations From AssetManager: IO exception " + e);
        } catch (org.json.JSONException e) {
            System.out.println("Can Not Convert Translations To JSON : JSON exception " + e);
        }

    }

    /**
     * Builds a dotted lookup key, for example key "chat" and filter "new" give
     * "shared.messaging.chat.new". It checks the device language first, then "en", and reads the
     * entry's "translation" string. If neither has the key, it returns "chat new". An entry that
     * is not an object or lacks "translation" throws JSONException.
     */
    public static String translate(String key, String filter) throws JSONException {
        // method to use keys/filter from notification translationKeys to Look up translations
        String lookupKey = TRANSLATION_PREFIX + "." + key + "." + filter;
        String locale = Locale.getDefault().getLanguage();
        // Check to see if the locale translation is present
        if (translations.has(locale) && translations.getJSONObject(locale).has(lookupKey)) {
            return translations.getJSONObject(locale).getJSONObject(lookupKey).getString("translation");
        } else if (translations.has(DEFAULT_LOCALE) && translations.getJSONObject(DEFAULT_LOCALE).has(lookupKey)) {
            return translations.getJSONObject(DEFAULT_LOCALE).getJSONObject(lookupKey).getString("translation");
        } else {
            // Default Translation
            return key + " " + filter;
        }
    }
}
