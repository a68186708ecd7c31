/* Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), not served by any
 * registry. Remote config is a service: this stand-in asks no server, so the values are the
 * defaults set from the app's XML resource (<entry><key/><value/></entry> pairs). fetch() completes
 * at once with nothing new, and activateFetched() then has nothing to activate. */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static volatile FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private volatile FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    /**
     * Needs no initialized FirebaseApp here, unlike Firebase, whose getInstance throws
     * IllegalStateException without one; in this stub only setDefaults needs it.
     */
    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            synchronized (FirebaseRemoteConfig.class) {
                if (instance == null) {
                    instance = new FirebaseRemoteConfig();
                }
            }
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Reads the defaults with the context of the initialized default FirebaseApp. */
    public void setDefaults(int resourceId) {
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            defaults.put(key, value);
                        }
                        key = null;
                        value = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not read the defaults from resource " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /**
     * Ignores cacheExpirationSeconds and contacts nothing; Firebase fetches from its server once
     * the cached values are older than that many seconds.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Log.d(TAG, "fetch: no remote values (developer mode " + settings.isDeveloperModeEnabled() + ")");
        return Tasks.forResult(null);
    }

    /** Nothing is ever fetched, so there is never a fetched set to activate. */
    public boolean activateFetched() {
        return false;
    }

    /** An empty string for an unknown key. */
    public String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }

    /** 0 for an unknown key or a value that is not a whole number. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** true for "1", "true", "t", "yes", "y" and "on" in any case; false otherwise. */
    public boolean getBoolean(String key) {
        switch (getString(key).trim().toLowerCase(java.util.Locale.ROOT)) {
            case "1":
            case "true":
            case "t":
            case "yes":
            case "y":
            case "on":
                return true;
            default:
                return false;
        }
    }
}
