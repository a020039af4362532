package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's language: the phone's language as a tag ("en", "pt", "zh-Hans", "zh-Hant"), and the
 * languages the app has its user-experience agreement page in (assets UEPlan_<tag>.html), read
 * once by init.
 */
public class LocaleHelper {
    private static LocaleHelper instance;

    private final List<String> pageLanguages = new ArrayList<String>();
    private boolean initialized;

    public static synchronized LocaleHelper getInstance() {
        if (instance == null) {
            instance = new LocaleHelper();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Reads the agreement page languages from the app's assets. */
    public synchronized void init(Context context) {
        pageLanguages.clear();
        try {
            String[] names = context.getAssets().list("");
            if (names != null) {
                for (String name : names) {
                    if (name.startsWith("UEPlan_") && name.endsWith(".html")) {
                        pageLanguages.add(name.substring("UEPlan_".length(), name.length() - ".html".length()));
                    }
                }
            }
        } catch (IOException e) {
            Logger.error("agreement pages: " + e);
        }
        initialized = true;
    }

    /** The language tags of the agreement pages the app has (empty before init). */
    public synchronized List<String> getPageLanguages() {
        return new ArrayList<String>(pageLanguages);
    }

    /**
     * The language tag for locale: Chinese as "zh-Hans" or "zh-Hant" (by script, else by country:
     * TW, HK and MO are traditional), every other language by its code. The app has one language
     * table for every app name, so appName does not change the result.
     */
    public String getLanguage(String appName, Locale locale) {
        String language = locale.toLanguageTag().split("-")[0];
        if (!language.equals("zh")) {
            return language.isEmpty() || language.equals("und") ? "en" : language;
        }
        String script = locale.getScript();
        if (script.isEmpty()) {
            String country = locale.getCountry();
            script = country.equals("TW") || country.equals("HK") || country.equals("MO") ? "Hant" : "Hans";
        }
        return "zh-" + script;
    }

    /** The language code of a tag: "zh-Hans" gives "zh". */
    public String getLanguageCode(String language) {
        return language.split("[-_]")[0];
    }
}
