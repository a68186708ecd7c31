/* Stand-in for Firebase Performance's FirebasePerfUrlConnection (com.google.firebase.perf.network),
 * not served by any registry: measures nothing and hands the connection back unchanged. */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        // Returns the same object; Firebase Performance returns a timing wrapper.
        return connection;
    }
}
