/* Stand-in for Crashlytics' CrashlyticsCore (com.crashlytics.android.core), not served by any
 * registry: the stand-in never sends reports, so the "disabled" choice changes nothing. */
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    public static class Builder {

        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
