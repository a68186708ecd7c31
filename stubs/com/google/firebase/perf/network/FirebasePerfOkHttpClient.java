/* Stand-in for Firebase Performance's FirebasePerfOkHttpClient (com.google.firebase.perf.network),
 * not served by any registry: measures nothing and just executes the call. */
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {
    }

    public static Response execute(Call call) throws IOException {
        // Records no network trace, unlike Firebase Performance's execute.
        return call.execute();
    }
}
